/*
 * Keeps http and https navigations inside the WebView and sends every other scheme to an app via
 * ACTION_VIEW, started from the activity held by CustomWebChromeClient. Unlike AppWebViewClient
 * mode 0, it does not step the WebView back afterwards.
 */
package com.melnovio.client;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import logging.AppLogger;

public final class ExternalLinkWebViewClient extends WebViewClient {
    public final CCMainActivity.CustomWebChromeClient client;

    public ExternalLinkWebViewClient(CCMainActivity.CustomWebChromeClient customWebChromeClient) {
        this.client = customWebChromeClient;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        try {
            String uri = webResourceRequest.getUrl().toString();
            AppLogger.log("MainActivity", uri);
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            this.client.activity.startActivity(intent);
            // If no app can open the link, startActivity throws and the catch lets the WebView
            // handle the URL instead.
            return true;
        } catch (Exception unused) {
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }
}
