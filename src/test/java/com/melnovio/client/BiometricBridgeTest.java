/*
 * Robolectric tests for the biometric bridge actions. Each message goes through the WebView's
 * SpeedPackageBridge interface, and the main looper is then drained. The answer is read back from
 * the last JavaScript the WebView evaluated. Keys are stored in a stubbed AndroidKeyStore, and the
 * BiometricPrompt shadow plays the user.
 */
package com.melnovio.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import app.auth.BiometricAuthCallback;
import app.auth.JsBridgeDispatcher;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import keystore.stub.AndroidKeyStoreStub;
import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
public class BiometricBridgeTest {
    CCMainActivity activity;

    @Before
    public void setUp() {
        // The stub has to be installed before the activity is built, so that every key the
        // activity creates goes into it.
        AndroidKeyStoreStub.install();
        activity = Robolectric.buildActivity(CCMainActivity.class).setup().get();
    }

    /** Posts a message as the page does and returns the data of the answer the WebView received. */
    JsonObject post(String type, boolean prompt) {
        ((JsBridgeDispatcher) shadowOf(activity.webView).getJavascriptInterface("SpeedPackageBridge")).postMessage(
                "{\"type\":\"" + type + "\",\"uuid\":\"u1\",\"params\":{\"username\":\"bob\",\"challenge\":\"abc\",\"title\":\"T\",\"cancel\":\"C\"}}");
        // Draining the main looper runs the work the bridge posted, which either shows the prompt
        // or evaluates the answer.
        shadowOf(Looper.getMainLooper()).idle();
        if (!prompt) {
            return answer(type);
        }
        // The prompt takes its title and cancel text from the params, which are T and C here.
        assertEquals("T", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        assertEquals("C", ShadowBiometricPrompt.getCurrentPrompt().getNegativeButtonText());
        // Succeeding the shadow session runs the callback, and the second drain delivers the
        // answer that the callback posts.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        return answer(type);
    }

    JsonObject answer(String type) {
        String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
        // The answer is a single call to SpeedPackageBridgeCallback, and its JSON argument lies
        // between the first open parenthesis and the last close parenthesis.
        assertTrue(js, js.startsWith("javascript:window.SpeedPackageBridgeCallback("));
        JsonObject answer = JsonParser.parseString(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getAsJsonObject();
        // code is 1 even for answers whose data status is 0, so the outcome of the action is read
        // from data.
        assertEquals(1, answer.get("code").getAsInt());
        assertEquals(type, answer.get("type").getAsString());
        assertEquals("u1", answer.get("uuid").getAsString());
        return answer.getAsJsonObject("data");
    }

    static PublicKey storedKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // The alias is bio_alias_ followed by the username bob, and null means no key is stored.
        return keyStore.containsAlias("bio_alias_bob") ? keyStore.getCertificate("bio_alias_bob").getPublicKey() : null;
    }

    @Test
    public void bioRegAnswersPublicKeyAfterPrompt() throws Exception {
        JsonObject data = post("BIO_REG", true);
        assertEquals(1, data.get("status").getAsInt());
        PublicKey key = storedKey();
        // Registration must create a 2048-bit RSA key pair.
        assertEquals(2048, ((RSAPublicKey) key).getModulus().bitLength());
        // pubKeyPem is the Base64 of the public key's encoded form, and DEFAULT decoding also
        // accepts line breaks.
        assertArrayEquals(key.getEncoded(), Base64.decode(data.get("pubKeyPem").getAsString(), Base64.DEFAULT));
    }

    @Test
    public void bioSignInSignsChallengeAndUnRegDeletesKey() throws Exception {
        JsonObject data = post("BIO_SIGN_IN", true);
        assertEquals(1, data.get("status").getAsInt());
        // The signature must verify as SHA256withRSA over the challenge bytes abc with the stored
        // public key, which ties sign-in to the registered key.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(storedKey());
        verifier.update("abc".getBytes());
        assertTrue(verifier.verify(Base64.decode(data.get("passkeySignature").getAsString(), Base64.NO_WRAP)));

        // Unregistering answers without a prompt and removes the alias.
        assertEquals(1, post("BIO_UN_REG", false).get("status").getAsInt());
        assertNull(storedKey());
    }

    @Test
    public void noneEnrolledAnswers3AndUnsupported0() throws Exception {
        ShadowBiometricManager manager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(android.hardware.biometrics.BiometricManager.class));
        // When no biometric is enrolled, the bridge answers status 3 and shows no prompt.
        manager.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        assertEquals(3, post("BIO_REG", false).get("status").getAsInt());
        manager.setAuthenticatorType(0);
        // With no authenticator type and canAuthenticate false, the answer is status 0. Neither
        // case shows a prompt or creates a key.
        manager.setCanAuthenticate(false);
        assertEquals(0, post("BIO_SIGN_IN", false).get("status").getAsInt());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertNull(storedKey());
    }

    @Test
    public void promptErrorsMapToCodes() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // The callback is built directly with challenge abc and a listener that records every code
        // it reports.
        BiometricAuthCallback callback = new BiometricAuthCallback((code, msg) -> {
            codes.add(code);
            return Unit.INSTANCE;
        }, "abc");
        callback.onAuthenticationFailed();
        for (int error : new int[]{BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON, BiometricPrompt.ERROR_LOCKOUT,
                BiometricPrompt.ERROR_NO_BIOMETRICS, BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL, BiometricPrompt.ERROR_TIMEOUT}) {
            callback.onAuthenticationError(error, "");
        }
        // AuthenticationResult has no public constructor, so the test opens one by reflection to
        // feed a success.
        var result = BiometricPrompt.AuthenticationResult.class.getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
        result.setAccessible(true);
        callback.onAuthenticationSucceeded(result.newInstance(null, 2)); // no key to sign with
        // Nine calls produce eight codes in call order, so one of the calls reports nothing.
        assertEquals(List.of(5, 5, 5, 4, 3, 2, 0, 0), codes);
    }
}
