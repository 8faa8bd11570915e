/*
 * Receives the page's bridge messages and routes each by its type to one action, which answers the
 * page later with the same type and uuid. Actions are built once per dispatcher, so types that
 * share an action, such as the biometric ones, reach the same instance. Work that starts screens
 * is posted to the main thread, because JavascriptInterface methods are called on a WebView
 * background thread.
 */
package app.auth

import android.content.Intent
import android.webkit.JavascriptInterface
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melnovio.client.CCAppClient
import com.melnovio.client.CCMainActivity
import com.melnovio.client.CCWebActivity
import com.melnovio.client.ThirdLoginRunnable
import com.melnovio.client.third_login.TgLoginActivity
import logging.AppLogger

/** The page's SpeedPackageBridge: postMessage({"type","uuid","params"}) hands each type to its action. */
class JsBridgeDispatcher(private val activity: CCMainActivity) {
    private val biometric = BiometricAuthenticator()
    private val passkey = NativeActionDispatcher(2)
    private val geeGuard = GeeGuardHandler()
    /**
     * Unknown types find no entry and are ignored; the three BIO types share one authenticator and
     * the two PASS_KEY types one dispatcher, so those actions tell their calls apart by type.
     */
    private val actions: Map<String, JsBridgeAction> = mapOf(
        "BIO_REG" to biometric,
        "BIO_SIGN_IN" to biometric,
        "BIO_UN_REG" to biometric,
        "PASS_KEY_REG" to passkey,
        "PASS_KEY_SIGN_IN" to passkey,
        "EXIT_APP" to NativeActionDispatcher(0),
        "GET_CLIP_DATA" to NativeActionDispatcher(1),
        "READ_CLIPBOARD" to NativeActionDispatcher(3),
        "APP_UPDATE" to NativeActionDispatcher(4),
        "GEE_GUARD" to geeGuard,
        "LINE_LOGIN" to JsBridgeAction { params, _, _ ->
            CCAppClient.mainHandler.post(ThirdLoginRunnable(activity, params?.get("channelId")?.asString, 1))
        },
        "TG_LOGIN" to JsBridgeAction { params, _, _ ->
            startForResult(TgLoginActivity::class.java, params, CCMainActivity.REQUEST_TG_LOGIN)
        },
        "OPEN_WEB" to JsBridgeAction { params, _, _ ->
            startForResult(CCWebActivity::class.java, params, CCMainActivity.REQUEST_OPEN_WEB)
        }
    )

    private fun startForResult(screen: Class<*>, params: JsonObject?, requestCode: Int) {
        // Missing params or a missing url leave the url extra null.
        val intent = Intent(activity, screen).putExtra("url", params?.get("url")?.asString)
        CCAppClient.mainHandler.post { activity.startActivityForResult(intent, requestCode) }
    }

    @JavascriptInterface
    fun postMessage(json: String) {
        AppLogger.log("SpeedPackageBridge", json)
        // parseString throws on malformed text and asJsonObject on anything but an object, so such
        // a message goes no further.
        val message = JsonParser.parseString(json).asJsonObject
        // Without a type there is nothing to route, so the message is dropped; a missing uuid
        // becomes an empty string.
        val type = message.get("type")?.asString ?: return
        val uuid = message.get("uuid")?.asString ?: ""
        // params that are absent or not an object reach the action as null.
        val params = message.get("params")?.takeIf { it.isJsonObject }?.asJsonObject
        actions[type]?.execute(params, type, uuid)
    }
}
