/*
 * Handles WebView page events for two hosts, chosen by mode. Mode 0 serves CCMainActivity: it
 * injects package and device globals into the page, reports the load outcome to the activity and
 * analytics, and sends non-web links to other apps. Any other mode serves TgLoginActivity: it
 * watches navigations for a Telegram auth result and returns that result as the activity result.
 * The activity is cast per mode, so a mode 0 client must be built with a CCMainActivity, and the
 * other mode with a TgLoginActivity before a matching URL arrives.
 */
package com.melnovio.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.engagelab.privates.core.api.MTCorePrivatesApi;
import com.melnovio.client.third_login.TgLoginActivity;

import app.identity.DeviceInfo;
import common.EventNames;
import kotlin.text.StringsKt;
import logging.AppLogger;
import analytics.AnalyticsTracker;

public final class AppWebViewClient extends WebViewClient {
    public final BaseActivity activity;
    /**
     * 0 selects main-page handling; every other value takes the default branch in each callback.
     */
    public final int mode;

    public AppWebViewClient(BaseActivity baseActivity, int i) {
        this.mode = i;
        this.activity = baseActivity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        BaseActivity baseActivity = this.activity;
        switch (this.mode) {
            case 0:
                super.onPageFinished(webView, url);
                String device = DeviceInfo.getUniqueId();
                String version = DeviceInfo.getAppVersion();
                CCMainActivity mainActivity = (CCMainActivity) baseActivity;
                // Scripts go to the activity's webView field rather than the webView argument.
                // window.WgPackage carries the package name, app version and device id, and is set
                // again here after the same injection in onPageStarted.
                mainActivity.webView.evaluateJavascript(("javascript:window.WgPackage = {name:'" + mainActivity.getPackageName() + "', version:'" + version + "', device:'") + device + "'}", new ScriptResultCallback(0));
                WebView mainWebView = mainActivity.webView;
                StringBuilder sb = new StringBuilder("javascript:window.SpeedPackaeInit = {pushId:'");
                // The push registration id is fetched once and cached in DeviceInfo.pushId; later
                // loads reuse it while it is non-empty.
                if (TextUtils.isEmpty(DeviceInfo.pushId)) {
                    DeviceInfo.pushId = MTCorePrivatesApi.getRegistrationId(CCAppClient.instance);
                }
                sb.append(DeviceInfo.pushId);
                sb.append("',isSpeedPackae:");
                sb.append(true);
                sb.append(", osType:");
                sb.append(2);
                sb.append(",pkgVersion:'");
                sb.append(version);
                sb.append("'}");
                mainWebView.evaluateJavascript(sb.toString(), new ScriptResultCallback(1));
                AppLogger.log("MainActivity", "webview\u52a0\u8f7d\u7ed3\u675f onPageFinished");
                // The activity is told the load succeeded only after both globals have been
                // queued; onReceivedError reports false through the same method.
                CCMainActivity.onPageLoadFinished(mainActivity, true);
                AnalyticsTracker.instance.track(EventNames.PAGE_FINISH);
                return;
            default:
                super.onPageFinished(webView, url);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        BaseActivity baseActivity = this.activity;
        switch (this.mode) {
            case 0:
                super.onPageStarted(webView, url, bitmap);
                String device = DeviceInfo.getUniqueId();
                CCMainActivity mainActivity = (CCMainActivity) baseActivity;
                // Setting WgPackage at load start makes it available to scripts that run before
                // onPageFinished; the finish handler sets it again.
                String script = ("javascript:window.WgPackage = {name:'" + mainActivity.getPackageName() + "', version:'" + DeviceInfo.getAppVersion() + "', device:'") + device + "'}";
                mainActivity.webView.evaluateJavascript(script, new ScriptResultCallback(2));
                AnalyticsTracker.instance.track(EventNames.PAGE_START);
                AppLogger.log("MainActivity", "webview\u5f00\u59cb\u52a0\u8f7d onPageStarted");
                return;
            default:
                super.onPageStarted(webView, url, bitmap);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        BaseActivity baseActivity = this.activity;
        switch (this.mode) {
            case 0:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                AppLogger.log("launcheTime", "onReceivedError: " + failingUrl);
                CCMainActivity.onPageLoadFinished((CCMainActivity) baseActivity, false);
                AnalyticsTracker.instance.track(EventNames.PAGE_ERROR);
                return;
            default:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (this.mode) {
            case 0:
                // Both branches end with the load cancelled, since the base implementation also
                // cancels; mode 0 only adds the PAGE_SSL_ERROR event.
                AnalyticsTracker.instance.track(EventNames.PAGE_SSL_ERROR);
                sslErrorHandler.cancel();
                return;
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        BaseActivity baseActivity = this.activity;
        switch (this.mode) {
            case 0:
                try {
                    String uri = webResourceRequest.getUrl().toString();
                    AppLogger.log("MainActivity", uri);
                    // http and https links stay in the WebView, because the base method returns
                    // false for them.
                    if (uri.startsWith("http://") || uri.startsWith("https://")) {
                        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                    }
                    // Non-web schemes are handed to an external app
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    ((CCMainActivity) baseActivity).startActivity(intent);
                    ((CCMainActivity) baseActivity).webView.goBack();
                    // Returning true keeps the WebView from loading the scheme itself, and the
                    // goBack above moves it to its previous history entry. If no app handles the
                    // link, startActivity throws and the catch below lets the WebView decide.
                    return true;
                } catch (Exception unused) {
                    return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                }
            default:
                // A null request becomes the text "null", which never contains the marker.
                String requestUrl = String.valueOf(webResourceRequest != null ? webResourceRequest.getUrl() : null);
                if (StringsKt.contains(requestUrl, "tgAuthResult=", false) && StringsKt.split(requestUrl, new String[]{"tgAuthResult="}, false, 0).size() == 2) {
                    String authResult = StringsKt.split(requestUrl, new String[]{"tgAuthResult="}, false, 0).get(1);
                    TgLoginActivity tgLoginActivity = (TgLoginActivity) baseActivity;
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("data", authResult);
                    tgLoginActivity.setResult(Activity.RESULT_OK, resultIntent);
                    tgLoginActivity.finish();
                }
                // The navigation still goes to the base method after finish, so a matching URL
                // also continues loading in the WebView.
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }
}
