/*
 * Sends the answer to one page request back into the main WebView as a call to the page's
 * callback.
 */
package app.auth

import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.JsonObject
import com.melnovio.client.CCAppClient
import com.melnovio.client.CCMainActivity

/** Answers the page: window.SpeedPackageBridgeCallback({code, type, uuid, data}) in the main WebView. */
object BridgeResponder {
    @JvmStatic
    fun send(code: Int, params: JsonObject?, type: String, uuid: String) {
        val answer = JsonObject()
        answer.addProperty("code", code)
        answer.addProperty("type", type)
        answer.addProperty("uuid", uuid)
        // A null params is stored as JSON null under data.
        answer.add("data", params)
        // The WebView must be used on the main thread, so the call is posted; if no CCMainActivity
        // is open then, the answer is dropped.
        CCAppClient.mainHandler.post {
            val main = ActivityUtils.getActivityList().filterIsInstance<CCMainActivity>().firstOrNull() ?: return@post
            // uuid lets the page match this answer to its request.
            main.webView.evaluateJavascript("javascript:window.SpeedPackageBridgeCallback($answer)", null)
        }
    }
}
