package com.zalbevo.starfish.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** The help link under the sign-in buttons opens the help page in WebActivity. */
    @Test
    public void helpLinkOpensThePage() {
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_login_tip).performClick();
        Activity web = Screens.next();
        // The WebView is the first child of the content view.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric loads nothing; the shadow only records the last URL requested.
        assertEquals("http://api.emuhub.example/web/help.html", shadowOf(page).getLastLoadedUrl());
    }
}
