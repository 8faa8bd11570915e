/*
 * Runs the app once against a MockWebServer on port 8080 and prints each step: the domain-check
 * request, the URL loaded, the scripts injected at page start and finish, and whether the loading
 * view is still shown.
 */
package com.melnovio.client;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The README's start command: Robolectric hosts the app; the site is a local server on
 * 127.0.0.1:8080, where meta-data serverCfg points. Prints what the page received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // try-with-resources shuts the server down even if a step throws, which frees port 8080
        // for the next run.
        try (MockWebServer site = new MockWebServer()) {
            // One queued answer covers the single domain check.
            site.enqueue(new MockResponse().setBody("ok"));
            // The port must match the serverCfg meta-data, and start throws if something else
            // already holds it.
            site.start(8080);
            CCMainActivity activity = Robolectric.buildActivity(CCMainActivity.class).setup().get();
            MainScreenTest.waitFor(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
            WebView webView = activity.webView;
            String url = shadowOf(webView).getLastLoadedUrl();
            // takeRequest without a timeout waits for the check, which has already arrived because
            // waitFor saw a URL loaded.
            System.out.println("domain check: " + site.takeRequest().getRequestLine());
            System.out.println("main screen loads: " + url);
            // The WebView engine's page events, as a device's WebView would send them
            shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
            System.out.println("page start script: " + shadowOf(webView).getLastEvaluatedJavascript());
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            System.out.println("page finish script: " + shadowOf(webView).getLastEvaluatedJavascript());
            System.out.println("loading view visible: " + activity.loadingView.isShown());
        }
    }
}
