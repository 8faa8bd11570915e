/*
 * Runnable posted to the main handler that starts a passkey coroutine through AppLogger.launch:
 * kind 0 registers, and any other kind signs in.
 */
package app.auth

import logging.AppLogger
import com.google.gson.JsonObject

class PasskeyTask(
    private val kind: Int,
    private val payload: JsonObject,
    private val type: String,
    private val uuid: String
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> AppLogger.launch { PasskeyRegisterCoroutine(payload, type, uuid).run() }
            else -> AppLogger.launch { PasskeySignInCoroutine(payload, type, uuid).run() }
        }
    }
}
