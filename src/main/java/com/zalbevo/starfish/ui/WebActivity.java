package com.zalbevo.starfish.ui;

import android.os.Bundle;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page named by the extra web_url (about, help, agreement, privacy).
 */
public class WebActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // The WebView is built in code with default settings, so JavaScript stays off. web_url
        // must be set.
        webView.loadUrl(getIntent().getStringExtra("web_url"));
    }
}
