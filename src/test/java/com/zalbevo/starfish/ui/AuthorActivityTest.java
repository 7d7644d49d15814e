package com.zalbevo.starfish.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.zalbevo.starfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthorActivityTest {

    /** WeChat id copied; QQ number copied while no app takes the QQ chat link, the link opened once one does. */
    @Test
    public void buttonsCopyOrOpenTheChat() {
        Activity author = Robolectric.buildActivity(AuthorActivity.class).setup().get();
        ClipboardManager clipboard = (ClipboardManager) author.getSystemService(Context.CLIPBOARD_SERVICE);
        author.findViewById(R.id.author_wechat).performClick();
        assertEquals("example_wechat_id", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Lets the work posted by the first click run before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        author.findViewById(R.id.author_qq).performClick();
        // No app resolves the QQ chat link yet, so the number is copied.
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent chat = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
        // From here on an app resolves the link, so the same button opens the chat instead of
        // copying.
        shadowOf(author.getPackageManager()).addResolveInfoForIntent(chat, new ResolveInfo());
        shadowOf(Looper.getMainLooper()).idle();
        author.findViewById(R.id.author_qq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the Uri is compared: the started intent must carry the same link.
        assertEquals(chat.getData(), shadowOf(author).getNextStartedActivity().getData());
    }
}
