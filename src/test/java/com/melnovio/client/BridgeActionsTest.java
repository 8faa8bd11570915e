/*
 * Robolectric tests for the other bridge actions: passkey registration and sign-in, clipboard
 * reads, the activity list, guard tokens and the update dialog. A shadow CredentialManager returns
 * each request's JSON as its response, so the answers show the request templates the app filled
 * in. Every message goes through send, which waits for an answer tagged with that message's uuid.
 */
package com.melnovio.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.credentials.*;
import android.os.*;

import com.blankj.utilcode.util.ActivityUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tvjcg.d3377.kgzyp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Executor;

import app.auth.JsBridgeDispatcher;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeActionsTest.PasskeyProvider.class)
public class BridgeActionsTest {
    /**
     * Bundle key under which the credential requests carry their JSON, which the shadow reads
     * back.
     */
    static final String JSON = "androidx.credentials.BUNDLE_KEY_REQUEST_JSON";

    /** Plays the device's passkey provider: answers each request with the request JSON it got. */
    @Implements(CredentialManager.class)
    public static class PasskeyProvider {
        @Implementation
        protected void createCredential(Context c, CreateCredentialRequest r, CancellationSignal s, Executor e, OutcomeReceiver o) {
            Bundle b = new Bundle();
            // The registration response is the request JSON itself.
            b.putString("androidx.credentials.BUNDLE_KEY_REGISTRATION_RESPONSE_JSON", r.getCredentialData().getString(JSON));
            o.onResult(new CreateCredentialResponse(b));
        }

        @Implementation
        protected void getCredential(Context c, GetCredentialRequest r, CancellationSignal s, Executor e, OutcomeReceiver o) {
            Bundle b = new Bundle();
            // The request JSON of the first credential option becomes the sign-in response.
            b.putString("androidx.credentials.BUNDLE_KEY_AUTHENTICATION_RESPONSE_JSON",
                    r.getCredentialOptions().get(0).getCredentialRetrievalData().getString(JSON));
            o.onResult(new GetCredentialResponse(new Credential("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", b)));
        }
    }
    CCMainActivity a;

    void start() {
        // serverCfg is set to an empty JSON array before the activity is built, so startup reads
        // that value.
        MainScreenTest.setMeta("serverCfg", "[]");
        a = Robolectric.buildActivity(CCMainActivity.class).setup().get();
        // Draining the looper finishes the startup work posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String js() {
        String js = shadowOf(a.webView).getLastEvaluatedJavascript();
        // When nothing has been evaluated yet, an empty string is returned so the contains checks
        // never see null.
        return js == null ? "" : js;
    }

    /** Posts as the page does; returns the answer's data, or null if none. */
    JsonObject send(String type, String uuid, String params) throws Exception {
        ((JsBridgeDispatcher) shadowOf(a.webView).getJavascriptInterface("SpeedPackageBridge"))
                .postMessage("{\"type\":\"" + type + "\",\"uuid\":\"" + uuid + "\",\"params\":" + params + "}");
        // If the last evaluation still lacks this uuid after the wait, send returns null, and that
        // is how tests check that no answer was sent.
        MainScreenTest.waitFor(() -> js().contains(uuid));
        String js = js();
        if (!js.contains(uuid)) {
            return null;
        }
        String head = "javascript:window.SpeedPackageBridgeCallback(";
        assertTrue(js, js.startsWith(head));
        // Strips the call prefix and the final parenthesis, which leaves the answer JSON.
        JsonObject answer = JsonParser.parseString(js.substring(head.length(), js.length() - 1)).getAsJsonObject();
        assertEquals(1, answer.get("code").getAsInt());
        assertEquals(type, answer.get("type").getAsString());
        return answer.getAsJsonObject("data");
    }

    @Test
    public void passkeysAnswerProviderResponseToFilledTemplatesAndMissingFieldAnswersStatus0() throws Exception {
        start();
        // userId dTE and challenge Y2g come back unchanged in the echoed template.
        String user = "\"rpId\":\"example.com\",\"userId\":\"dTE\",\"username\":\"bob\"";
        JsonObject reg = send("PASS_KEY_REG", "k1", "{" + user + ",\"challenge\":\"Y2g\"}");
        assertEquals(1, reg.get("status").getAsInt());
        assertEquals("Y2g", reg.get("challenge").getAsString());
        // The relying party gets rpId as both its name and its id, and the user's displayName
        // repeats the username.
        assertEquals("{\"name\":\"example.com\",\"id\":\"example.com\"}", reg.get("rp").toString());
        assertEquals("{\"id\":\"dTE\",\"name\":\"bob\",\"displayName\":\"bob\"}", reg.get("user").toString());
        JsonObject in = send("PASS_KEY_SIGN_IN", "k2", "{\"rpId\":\"example.com\",\"challenge\":\"Y2g\"}");
        assertEquals("example.com Y2g 1", in.get("rpId").getAsString() + " " + in.get("challenge").getAsString() + " " + in.get("status"));
        // Without a challenge the action still answers, but its data holds only status 0.
        assertEquals("{\"status\":0}", send("PASS_KEY_REG", "k3", "{" + user + "}").toString());
    }

    @Test
    public void clipboardReadsLiveTextAndCachedStartText() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip present at start is cached. Changing the clipboard afterwards shows that
        // READ_CLIPBOARD reads the live text while GET_CLIP_DATA returns the text cached at start.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "fb=at-start"));
        start();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "live"));
        assertEquals("live", send("READ_CLIPBOARD", "c1", "{}").get("value").getAsString());
        assertEquals("fb=at-start", send("GET_CLIP_DATA", "c2", "{}").get("clipData").getAsString());
    }

    @Test
    public void exitListSeesEveryStartedActivity() {
        start();
        ActivityController<CCWebActivity> web = Robolectric.buildActivity(CCWebActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:1/")).setup();
        // The list puts the newest activity first, and destroying the web activity removes it.
        assertEquals(List.of(web.get(), a), ActivityUtils.getActivityList());
        web.pause().stop().destroy();
        assertEquals(List.of(a), ActivityUtils.getActivityList());
    }

    @Test
    public void geeGuardTokenOnlyForFirstAppId() throws Exception {
        start();
        // The first appId gets a token that starts with that id and a dot, and a second, different
        // appId gets JSON null.
        assertTrue(send("GEE_GUARD", "g1", "{\"appId\":\"a1\"}").get("token").getAsString().startsWith("a1."));
        assertTrue(send("GEE_GUARD", "g2", "{\"appId\":\"b2\"}").get("token").isJsonNull());
    }

    @Test
    public void appUpdateShowsDownloadDialogOnlyWithUrl() throws Exception {
        start();
        // Without a url there is no answer and no dialog.
        assertNull(send("APP_UPDATE", "p1", "{\"fallbackUrl\":\"http://127.0.0.1:1/\"}"));
        assertNull(ShadowDialog.getLatestDialog());
        send("APP_UPDATE", "p2", "{\"url\":\"http://127.0.0.1:1/app.apk\",\"fallbackUrl\":\"http://127.0.0.1:1/\"}");
        DownloadProgressDialog dialog = (DownloadProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The confirm button shows the ok string, and the url and the fallback are stored on the
        // activity.
        assertEquals(a.getString(R.string.ok), dialog.confirmButton.getText().toString());
        assertEquals("http://127.0.0.1:1/app.apk", a.updateUrl);
        assertEquals("http://127.0.0.1:1/", a.apkDownloader.fallbackUrl);
    }
}
