/*
 * Watches a CCWebActivity's WebView. A load error on the activity's own url posts UiRunnable mode
 * 2 onto the view's queue. Every navigation the page tries is handed to another app, and the
 * activity is then finished.
 */
package com.melnovio.client;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class WebErrorRedirectClient extends WebViewClient {
    public final CCWebActivity activity;
    public final String failingUrl;

    public WebErrorRedirectClient(CCWebActivity webActivity, String str) {
        this.activity = webActivity;
        this.failingUrl = str;
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int errorCode, String description, String url) {
        super.onReceivedError(webView, errorCode, description, url);
        // Errors on any other URL are ignored.
        if (TextUtils.equals(url, this.activity.url)) {
            webView.post(new UiRunnable(2, this));
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        CCWebActivity webActivity = this.activity;
        Uri url = webResourceRequest.getUrl();
        // The logged value is the failingUrl given at construction, not the requested URL.
        Log.e("TAG", " url  = " + this.failingUrl);
        try {
            webActivity.startActivity(new Intent(Intent.ACTION_VIEW, url));
            webActivity.finish();
        } catch (Exception unused) {
        }
        // True is returned on every path, so the WebView never loads a navigation itself. If no
        // app handles it, the activity stays open and the navigation is dropped.
        return true;
    }
}
