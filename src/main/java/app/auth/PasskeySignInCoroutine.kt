/*
 * Sign-in counterpart of registration. The AuthFromServer asset template gets the payload's rpId
 * and challenge put in, PasskeyApi.signIn runs it, and the result string is parsed as JSON and
 * returned over the bridge with the code added as status.
 */
package app.auth

import logging.AppLogger
import com.blankj.utilcode.util.ActivityUtils
import common.AppUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class PasskeySignInCoroutine(
    private val payload: JsonObject,
    private val type: String,
    private val uuid: String
) {
    suspend fun run() {
        try {
            // rpId and challenge are required; a missing field throws and answers status 0.
            val rpId = payload.get("rpId").asString
            val challenge = payload.get("challenge").asString
            val activity = ActivityUtils.getTopActivity()
            var message =
                AppUtils.readAssetJson(
                    activity,
                    "AuthFromServer"
                )
            message = message.replace("<rpId>", rpId)
                .replace("<challenge>", challenge)

            val (code, result) = PasskeyApi.signIn(message)
            // Here the result is parsed directly as a string. A null or non-object result is
            // replaced by an empty object, so the status still reaches the page.
            val jsonObj = try {
                JsonParser.parseString(result)?.asJsonObject
            } catch (ex: Exception) {
                JsonObject()
            }
            jsonObj?.addProperty("status", code)
            AppLogger.log("PasskeyManager", "signIn: $jsonObj")
            // 直接回调
            BridgeResponder.send(1, jsonObj, type, uuid)

        } catch (e: Exception) {
            e.printStackTrace()
            BridgeResponder.send(1, JsonObject().apply { addProperty("status", 0) }, type, uuid)
        }
    }
}
