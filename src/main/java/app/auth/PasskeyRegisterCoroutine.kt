/*
 * Builds a passkey registration request from the RegFromServer asset template. It puts in the
 * payload's rpId, userId and challenge, and the username as both name and display name. The
 * request goes to PasskeyApi.register, and the returned code is added as status to the parsed
 * result JSON before it goes back over the bridge.
 */
package app.auth

import logging.AppLogger
import com.blankj.utilcode.util.ActivityUtils
import common.AppUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class PasskeyRegisterCoroutine(
    private val payload: JsonObject,
    private val type: String,
    private val uuid: String
) {
    suspend fun run() {
        // A missing payload field throws, is printed and answers status 0.
        try {
            val rpId = payload.get("rpId").asString
            val username = payload.get("username").asString
            val userId = payload.get("userId").asString
            val challenge = payload.get("challenge").asString
            val activity = ActivityUtils.getTopActivity()
            var message =
                AppUtils.readAssetJson(
                    activity,
                    "RegFromServer"
                )
            // Each placeholder is swapped by plain text replacement, and every occurrence is
            // replaced.
            message = message.replace("<userId>", userId)
                .replace("<userName>", username).replace("<userDisplayName>", username)
                .replace("<rpId>", rpId).replace("<challenge>", challenge)

            val (code, result) = PasskeyApi.register(message)
            // A null result or json throws inside parseString, as does text that isn't a JSON
            // object. Either way an empty object is used, so the reply still carries the status
            // code.
            val jsonObj = try {
                JsonParser.parseString(result?.json)?.asJsonObject
            } catch (ex: Exception) {
                JsonObject()
            }
            jsonObj?.addProperty("status", code)
            AppLogger.log("PasskeyManager", "register: $jsonObj")
            // 直接回调
            BridgeResponder.send(1, jsonObj, type, uuid)
        } catch (e: Exception) {
            e.printStackTrace()
            BridgeResponder.send(1, JsonObject().apply { addProperty("status", 0) }, type, uuid)
        }
    }
}
