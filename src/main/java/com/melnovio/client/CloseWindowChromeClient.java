/*
 * Finishes a CCWebActivity with RESULT_OK and an empty intent when its page closes its window.
 * This gives the caller the same result as ClickListener's default mode.
 */
package com.melnovio.client;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class CloseWindowChromeClient extends WebChromeClient {
    public final CCWebActivity activity;

    public CloseWindowChromeClient(CCWebActivity webActivity) {
        this.activity = webActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final void onCloseWindow(WebView webView) {
        super.onCloseWindow(webView);
        Intent intent = new Intent();
        CCWebActivity webActivity = this.activity;
        webActivity.setResult(Activity.RESULT_OK, intent);
        webActivity.finish();
    }
}
