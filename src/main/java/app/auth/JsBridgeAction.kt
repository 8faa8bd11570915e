/*
 * Single-method contract that each bridge request type is routed to.
 */
package app.auth

import com.google.gson.JsonObject

/** One native action the page can ask for through SpeedPackageBridge. */
fun interface JsBridgeAction {
    fun execute(params: JsonObject?, type: String, uuid: String)
}
