/*
 * Shows the author contact screen and handles its two buttons. onCreate inflates the layout and
 * binds both buttons to onClick, which switches on the view id. One button opens a chat link if
 * some activity can handle it and otherwise copies the account number. The other always copies an
 * account id. Each copy is confirmed with a long toast. onPause and onResume pass the activity to
 * a helper after the superclass call.
 */
package com.zalbevo.starfish.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalbevo.starfish.R;

public class AuthorActivity extends AppCompatActivity {

    private void copyToClipboard(String string) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(string, string));
    }

    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.author_qq:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
                PackageManager packageManager = getPackageManager();
                // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the
                // same ones startActivity would resolve to. An empty list therefore means
                // startActivity would throw ActivityNotFoundException.
                List tResolveInfo = packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                // Without a QQ client, fall back to copying the account number
                if (tResolveInfo.size() == 0) {
                    copyToClipboard("123456789");
                    Toast.makeText(this, "已将QQ账号放入剪贴板", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(intent);
                }
                break;
            case R.id.author_wechat:
                copyToClipboard("example_wechat_id");
                Toast.makeText(this, "已将微信账号放入剪贴板", Toast.LENGTH_LONG).show();
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);
        // Must follow setContentView, because the binder looks up the buttons in the inflated
        // layout.
        ButterKnife.bind(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.d.b.b_2.a(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.d.b.b_2.b(this);
    }
}
