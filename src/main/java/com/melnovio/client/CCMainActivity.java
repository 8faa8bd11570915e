/*
 * Hosts the page in one WebView and ties it to native code: it sets up the WebView, registers the
 * three JavaScript bridges, queues the configured point logs and then posts the update check.
 * Domain checking, loading state, downloads, the update apk and results from started screens all
 * come back through this activity. Other classes use its public fields and static methods, such as
 * webView and onPageLoadFinished, to drive the page from callbacks.
 */
package com.melnovio.client;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.tvjcg.d3377.kgzyp.R;

import java.util.Arrays;

import app.auth.JsBridgeDispatcher;
import app.identity.UrlChecker;
import app.layout.LayoutWatcher;
import storage.LogQueue;

public class CCMainActivity extends BaseActivity {
    /**
     * JsBridgeDispatcher starts TgLoginActivity and CCWebActivity with these request codes.
     */
    public static final int REQUEST_TG_LOGIN = 10004;
    public static final int REQUEST_OPEN_WEB = 10005;

    public WebView webView;
    public ViewGroup webContainer;
    public TextView loadingView;
    /**
     * Held while permission request 1001 is pending; onRequestPermissionsResult takes it and
     * clears it.
     */
    public String pendingDownloadUrl;
    public boolean clipboardTi;
    /** The apk and its dialog of a confirmed APP_UPDATE. */
    public String updateUrl;
    public ApkDownloader apkDownloader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webContainer = findViewById(R.id.web_container);
        webView = findViewById(R.id.web_view);
        loadingView = findViewById(R.id.tv_loading);
        loadingView.setOnLongClickListener(new TempOpenLongClickListener());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Multiple windows and automatic window opening let window.open reach onCreateWindow
        // below, which adds a popup WebView.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new AppWebViewClient(this, 0));
        webView.setWebChromeClient(new CustomWebChromeClient(this));
        webView.setDownloadListener(new DownloadStartListener(this, 0));
        // These names are the global objects the page calls, such as
        // SpeedPackageBridge.postMessage.
        webView.addJavascriptInterface(new JsBridgeDispatcher(this), "SpeedPackageBridge");
        // The blob script in download calls this name, so the two must match.
        webView.addJavascriptInterface(new BlobJsBridge(this), "BlobJsBridge");
        webView.addJavascriptInterface(new ImageBridge(this), "ImageBridge");
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new LayoutWatcher(this));
        LogQueue.getInstance().queue.addAll(Arrays.asList(AppConfigs.getPointLogConfig()));
        AppHelper.flushPendingLog();
        // Posted to the WebView so it runs once the view is attached.
        webView.post(new UiRunnable(1, new UpdateDialogHolder(this)));
    }

    /** Starts the domain check; the first domain that answers is loaded. */
    public void proceed() {
        // A new checker is made each time, so its race state starts fresh for the server list.
        new UrlChecker().checkUrls(Arrays.asList(AppConfigs.getServerConfig()));
    }

    /**
     * false comes once every domain failed, and the loading text then shows the error; true hides
     * it.
     */
    public static void onPageLoadFinished(CCMainActivity activity, boolean loaded) {
        if (loaded) {
            activity.loadingView.setVisibility(View.GONE);
        } else {
            activity.loadingView.setText(R.string.load_error);
            activity.loadingView.setVisibility(View.VISIBLE);
        }
    }

    public static void showPermissionHint(CCMainActivity activity, String hint, String permission) {
        Toast.makeText(activity, hint, Toast.LENGTH_LONG).show();
    }

    public void download(String url) {
        // A blob url can only be read inside the page, so the page fetches it, turns it into a
        // data url with FileReader and passes that to BlobJsBridge.getBase64FromBlobData.
        if (url.startsWith("blob:")) {
            // The page reads its own blob and hands it back as a data url
            webView.evaluateJavascript("javascript:(function(){var x=new XMLHttpRequest();x.open('GET','" + url
                    + "',true);x.responseType='blob';x.onload=function(){var r=new FileReader();"
                    + "r.onloadend=function(){BlobJsBridge.getBase64FromBlobData(r.result);};"
                    + "r.readAsDataURL(x.response);};x.send();})()", null);
            return;
        }
        // Other urls go to the system DownloadManager, saved under Downloads with a name guessed
        // from the url, with a notification left after completion.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null));
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** The update dialog's button: downloads the apk and polls its progress into the dialog. */
    public void onUpdateConfirmed() {
        // apkDownloader and updateUrl must be set before the dialog's button is pressed; the
        // button is disabled first so a second press cannot queue another download.
        ApkDownloader downloader = apkDownloader;
        downloader.progressView.confirmButton.setEnabled(false);
        downloader.downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateUrl));
        request.setMimeType("application/vnd.android.package-archive");
        // The apk goes to the app's own external files dir under Download with the fixed name
        // update.apk.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        downloader.downloadId = downloader.downloadManager.enqueue(request);
        // Polls every 500 ms on the main thread, updating the dialog, until checkDownloadStatus
        // marks the download finished.
        CCAppClient.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                downloader.checkDownloadStatus(CCMainActivity.this);
                if (!downloader.finished) {
                    CCAppClient.mainHandler.postDelayed(this, 500);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The held download is retried only when request 1001 was granted; a denial keeps
        // pendingDownloadUrl set.
        if (requestCode == 1001 && pendingDownloadUrl != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String url = pendingDownloadUrl;
            pendingDownloadUrl = null;
            download(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored for every request code.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 10003) {
            // Passes the returned access_token on, run directly since this callback is already on
            // the main thread.
            new ThirdLoginRunnable(this, data.getStringExtra("access_token"), 0).run();
        } else if (requestCode == REQUEST_TG_LOGIN) {
            // Hands the returned data to the page's third-login callback inside single quotes,
            // with type 2.
            webView.evaluateJavascript("javascript:window.SpeedPackageThirdLoginCallback({type:2,payload:{data:'"
                    + data.getStringExtra("data") + "'}})", new ScriptResultCallback(0));
        }
    }

    /**
     * Opens each window the page asks for as a full-size WebView over the main one.
     */
    public class CustomWebChromeClient extends WebChromeClient {
        public final CCMainActivity activity;

        public CustomWebChromeClient(CCMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Popups get JavaScript and multiple windows but not DOM storage; both their clients
            // are built from this chrome client.
            WebView popup = new WebView(activity);
            popup.getSettings().setJavaScriptEnabled(true);
            popup.getSettings().setSupportMultipleWindows(true);
            popup.setWebViewClient(new ExternalLinkWebViewClient(this));
            popup.setWebChromeClient(new PopupCloseChromeClient(this));
            activity.webContainer.addView(popup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
            resultMsg.sendToTarget();
            // true tells WebView the window was created.
            return true;
        }
    }
}
