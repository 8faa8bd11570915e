/*
 * When a page closes its window, detaches that WebView from the activity's webContainer. It does
 * nothing if the view has no parent and swallows any failure from the removal.
 */
package com.melnovio.client;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class PopupCloseChromeClient extends WebChromeClient {
    public final CCMainActivity.CustomWebChromeClient client;

    public PopupCloseChromeClient(CCMainActivity.CustomWebChromeClient customWebChromeClient) {
        this.client = customWebChromeClient;
    }

    @Override // android.webkit.WebChromeClient
    public final void onCloseWindow(WebView webView) {
        super.onCloseWindow(webView);
        try {
            if (webView.getParent() != null) {
                this.client.activity.webContainer.removeView(webView);
            }
        } catch (Exception unused) {
        }
    }
}
