/*
 * Shows the login url from the intent in a full-screen WebView built in code, with JavaScript and
 * DOM storage on; AppWebViewClient kind 1 handles its pages.
 */
package com.melnovio.client.third_login;

import android.os.Bundle;
import android.webkit.WebView;

import com.melnovio.client.AppWebViewClient;
import com.melnovio.client.BaseActivity;

/**
 * Telegram login page (intent extra "url"); returns the tgAuthResult value as "data".
 */
public class TgLoginActivity extends BaseActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new AppWebViewClient(this, 1));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
