/*
 * Tests the screens opened from the page's JavaScript bridge: the in-app web screen,
 * TgLoginActivity and LINE login. post builds the main activity, sends a JSON message to its
 * SpeedPackageBridge interface, runs the main looper and returns the activity the bridge started
 * for a result. Each test then drives that activity and hands its result back to the same main
 * activity, which is expected to call the page's SpeedPackageThirdLoginCallback with a type number
 * and a payload.
 */
package com.melnovio.client;

import static org.junit.Assert.*;
import static android.app.Activity.RESULT_OK;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.linecorp.linesdk.auth.LineAuthenticationConfig;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import com.melnovio.client.third_login.TgLoginActivity;
import com.tvjcg.d3377.kgzyp.R;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.auth.JsBridgeDispatcher;
import lineauth.LineScope;
import lineinit.LineInitGuard;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    /**
     * Robolectric's WebView only records loadUrl and fetches nothing, so this loopback URL never
     * needs a server.
     */
    static final String PAGE = "http://127.0.0.1:1/page";
    /**
     * This is the common start of the script the main activity evaluates after a login result; the
     * type number and the payload follow it.
     */
    static final String CB = "javascript:window.SpeedPackageThirdLoginCallback({type:";
    CCMainActivity main;

    IntentForResult post(String type, String params) {
        // The activity is kept in main so a test can later pass the login result back to this same
        // instance.
        main = Robolectric.buildActivity(CCMainActivity.class).setup().get();
        ((JsBridgeDispatcher) shadowOf(main.webView).getJavascriptInterface("SpeedPackageBridge"))
                .postMessage("{\"type\":\"" + type + "\",\"uuid\":\"u\",\"params\":" + params + "}");
        // Runs the tasks the bridge posted to the main thread, so the started activity is recorded
        // before it is read.
        idleMainLooper();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** The clients read only getUrl(). */
    static WebResourceRequest req(String url) {
        // Every method of the proxy returns the parsed Uri, so it only works for clients that call
        // getUrl and nothing else.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
    }

    /**
     * Each call builds a new CCWebActivity from the intent, so a finished instance is never
     * reused.
     */
    static CCWebActivity web(Intent intent) {
        return Robolectric.buildActivity(CCWebActivity.class, intent).setup().get();
    }

    @Test
    public void openWebShowsPageAndClosesOk() {
        IntentForResult r = post("OPEN_WEB", "{\"url\":\"" + PAGE + "\"}");
        assertEquals(CCMainActivity.REQUEST_OPEN_WEB, r.requestCode);
        assertEquals(CCWebActivity.class, shadowOf(r.intent).getIntentClass());
        CCWebActivity web = web(r.intent);
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        // A download of an .apk is expected to start an ACTION_VIEW intent for that same URL.
        shadowOf(view).getDownloadListener().onDownloadStart(PAGE + ".apk", "", "", "", 1);
        assertTrue(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE + ".apk")).filterEquals(shadowOf(web).getNextStartedActivity()));
        web.findViewById(R.id.bt_close).performClick();
        assertTrue(web.isFinishing());
        assertEquals(RESULT_OK, shadowOf(web).getResultCode());
        // The second instance checks that a close coming from the page, through onCloseWindow,
        // also finishes with RESULT_OK.
        web = web(r.intent);
        shadowOf((WebView) web.findViewById(R.id.web_view)).getWebChromeClient().onCloseWindow(null);
        assertTrue(web.isFinishing());
        assertEquals(RESULT_OK, shadowOf(web).getResultCode());
    }

    @Test
    public void webLinkOpensOutsideAndLoadErrorCloses() {
        Intent intent = new Intent().putExtra("url", PAGE);
        CCWebActivity web = web(intent);
        WebView view = web.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // An error for a sub-resource URL rather than the loaded page must leave the screen open.
        client.onReceivedError(view, -2, "x", PAGE + "/x");
        idleMainLooper();
        assertFalse(web.isFinishing());
        // A followed link returns true, because it is handled here: the link is opened outside the
        // app and this screen finishes.
        assertTrue(client.shouldOverrideUrlLoading(view, req(PAGE + "/x")));
        assertEquals(PAGE + "/x", shadowOf(web).getNextStartedActivity().getDataString());
        assertTrue(web.isFinishing());
        web = web(intent);
        view = web.findViewById(R.id.web_view);
        // An error for the loaded page itself closes the screen.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "x", PAGE);
        idleMainLooper();
        assertTrue(web.isFinishing());
    }

    @Test
    public void tgLoginReturnsAuthResultToPage() {
        IntentForResult r = post("TG_LOGIN", "{\"url\":\"" + PAGE + "\"}");
        assertEquals(CCMainActivity.REQUEST_TG_LOGIN, r.requestCode);
        TgLoginActivity tg = Robolectric.buildActivity(TgLoginActivity.class, r.intent).setup().get();
        assertEquals(PAGE, shadowOf(tg.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(tg.webView).getWebViewClient();
        // A URL with no tgAuthResult fragment keeps the login screen open.
        client.shouldOverrideUrlLoading(tg.webView, req(PAGE + "?x=1"));
        assertFalse(tg.isFinishing());
        // The text after "#tgAuthResult=" becomes the "data" extra of the result.
        client.shouldOverrideUrlLoading(tg.webView, req(PAGE + "#tgAuthResult=XYZ"));
        assertTrue(tg.isFinishing());
        assertEquals(RESULT_OK, shadowOf(tg).getResultCode());
        Intent data = shadowOf(tg).getResultIntent();
        assertEquals("XYZ", data.getStringExtra("data"));
        // Handing the result back for this request makes main call the page callback with type 2
        // and the data.
        shadowOf(main).receiveResult(r.intent, RESULT_OK, data);
        assertEquals(CB + "2,payload:{data:'XYZ'}})", shadowOf(main.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void lineLoginStartsSdkAndReturnsToken() {
        IntentForResult r = post("LINE_LOGIN", "{\"channelId\":\"123\"}");
        assertEquals(10003, r.requestCode);
        assertEquals(LineAuthenticationActivity.class, shadowOf(r.intent).getIntentClass());
        // The channelId from the message params must reach the SDK config unchanged, and the
        // scopes are compared as an ordered list.
        assertEquals("123", ((LineAuthenticationConfig) r.intent.getSerializableExtra("authentication_config")).channel.channelId);
        assertEquals(Arrays.asList(LineScope.PROFILE, LineScope.OPENID_CONNECT, LineScope.EMAIL),
                ((LineAuthenticationParams) r.intent.getSerializableExtra("authentication_params")).scopes);
        // Starting LINE login is expected to run the SDK init first.
        assertTrue(LineInitGuard.initialized);
        // The returned token reaches the page through the callback with type 3.
        shadowOf(main).receiveResult(r.intent, RESULT_OK, new Intent().putExtra("access_token", "tok"));
        assertEquals(CB + "3,payload:{access_token:'tok'}})", shadowOf(main.webView).getLastEvaluatedJavascript());
    }
}
