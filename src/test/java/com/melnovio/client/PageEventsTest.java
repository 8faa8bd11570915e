/*
 * Tests how the main activity's WebViewClient and WebChromeClient handle page events: scripts
 * injected at page start and finish, load and SSL errors, links with other schemes, popups, the
 * layout watcher and the back key. setUp gives serverCfg an empty list before building the
 * activity, so no domain is probed. The tests then call the clients directly, as the WebView
 * engine would.
 */
package com.melnovio.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.tvjcg.d3377.kgzyp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.lang.reflect.Proxy;

import app.identity.DeviceInfo;
import app.layout.LayoutWatcher;
import guard.SafeRunner;

@RunWith(RobolectricTestRunner.class)
public class PageEventsTest {
    CCMainActivity activity;

    @Before
    public void setUp() {
        MainScreenTest.setMeta("serverCfg", "[]");
        activity = Robolectric.buildActivity(CCMainActivity.class).setup().get();
    }

    static WebResourceRequest request(String url) {
        // Every method of the proxy returns the same Uri, so only clients that read getUrl alone
        // can use it.
        return (WebResourceRequest) Proxy.newProxyInstance(PageEventsTest.class.getClassLoader(),
                new Class[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
    }

    @Test
    public void pageStartAndFinishInjectPackageInfo() {
        var client = shadowOf(activity.webView).getWebViewClient();
        client.onPageStarted(activity.webView, "https://a.test/", null);
        String version = DeviceInfo.getAppVersion();
        assertEquals("javascript:window.WgPackage = {name:'" + activity.getPackageName() + "', version:'" + version
                + "', device:'" + DeviceInfo.getUniqueId() + "'}", shadowOf(activity.webView).getLastEvaluatedJavascript());
        // Each event replaces the last evaluated script, so the start script has to be checked
        // before onPageFinished runs.
        client.onPageFinished(activity.webView, "https://a.test/");
        String init = shadowOf(activity.webView).getLastEvaluatedJavascript();
        // Only the start and end of the init script are compared, so the fields between pushId and
        // pkgVersion can change without breaking this test.
        assertTrue(init, init.startsWith("javascript:window.SpeedPackaeInit = {pushId:'" + DeviceInfo.pushId + "'"));
        assertTrue(init, init.endsWith("pkgVersion:'" + version + "'}"));
        assertEquals(View.GONE, activity.loadingView.getVisibility());
    }

    @Test
    public void errorsShowErrorViewAndCancelSsl() {
        var client = shadowOf(activity.webView).getWebViewClient();
        // Any error on the main page is expected to bring back the loading view, now showing the
        // load_error text.
        client.onReceivedError(activity.webView, -2, "down", "https://a.test/");
        assertEquals(activity.getString(R.string.load_error), activity.loadingView.getText().toString());
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        boolean[] cancelled = {false};
        // Only cancel is overridden and recorded. The SslError passed is null, so the client must
        // reach cancel without reading it.
        client.onReceivedSslError(activity.webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void nonWebLinkOpensExternally() {
        var client = shadowOf(activity.webView).getWebViewClient();
        // canGoBack is set to true so the test can see that opening an external link also steps
        // the web view back once.
        shadowOf(activity.webView).setCanGoBack(true);
        // An https link returns false and stays in the web view; the tg link returns true and is
        // handed to the system with ACTION_VIEW.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://a.test/")));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("tg://resolve?domain=x")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("tg://resolve?domain=x", intent.getDataString());
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
    }

    @Test
    public void popupOpensAndCloses() {
        int before = activity.webContainer.getChildCount();
        // onCreateWindow reads the WebViewTransport from msg.obj. It is expected to put the new
        // popup in it, add the popup at the end of webContainer and return true.
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        msg.obj = transport;
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onCreateWindow(activity.webView, false, true, msg));
        WebView popup = transport.getWebView();
        assertSame(popup, activity.webContainer.getChildAt(before));
        // The popup has its own client, which also sends non-web links such as mailto outside the
        // app.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, request("mailto:a@b.c")));
        assertEquals("mailto:a@b.c", shadowOf(activity).getNextStartedActivity().getDataString());
        // Closing the popup removes it from the container and detaches it from its parent.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertEquals(before, activity.webContainer.getChildCount());
        assertNull(popup.getParent());
    }

    @Test
    public void layoutWatcherResizesContentToVisibleFrame() {
        // With the display 555 px tall, the watcher is expected to set the height of the content's
        // first child to 555.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(555);
        new LayoutWatcher(activity).onGlobalLayout();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(555, content.getChildAt(0).getLayoutParams().height);
        // A bare new Activity has no window, so onGlobalLayout fails; SafeRunner is expected to
        // catch that and mark the watcher disabled instead of letting it throw.
        LayoutWatcher broken = new LayoutWatcher(new Activity());
        broken.onGlobalLayout();
        assertTrue(SafeRunner.isDisabled(broken));
    }

    @Test
    public void backKeyFinishesActivity() {
        // The key down is consumed, and the activity is expected to finish once the matching key
        // up arrives.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
