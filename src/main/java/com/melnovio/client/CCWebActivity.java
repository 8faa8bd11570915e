/*
 * Shows one url from the intent in its own WebView with a close button. The url is also kept and
 * given to the error client when it is built, and downloads go to DownloadStartListener kind 1.
 */
package com.melnovio.client;

import android.os.Bundle;
import android.webkit.WebView;

import com.tvjcg.d3377.kgzyp.R;

/**
 * In-app web page opened for result by OPEN_WEB (intent extra "url").
 */
public class CCWebActivity extends BaseActivity {
    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        url = getIntent().getStringExtra("url");
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new WebErrorRedirectClient(this, url));
        webView.setWebChromeClient(new CloseWindowChromeClient(this));
        webView.setDownloadListener(new DownloadStartListener(this, 1));
        // ClickListener kind 1 handles the close button.
        findViewById(R.id.bt_close).setOnClickListener(new ClickListener(1, this));
        webView.loadUrl(url);
    }
}
