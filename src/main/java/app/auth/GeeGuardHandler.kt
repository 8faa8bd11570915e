/*
 * Answers a GeeGuard token request. The SDK is registered with the app context only on the first
 * call, using that call's appId. Each request then runs a GeeGuardTokenRunnable on a cached thread
 * pool, so execute returns at once.
 */
package app.auth

import com.geetest.core.GeeGuard
import com.google.gson.JsonObject
import com.melnovio.client.CCAppClient
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class GeeGuardHandler : JsBridgeAction {
    private var ggReg = false
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    override fun execute(params: JsonObject?, type: String, uuid: String) {
        val geeAppId = params?.get("appId")?.asString
        if (!ggReg) {
            GeeGuard.register(CCAppClient.appContext, geeAppId)
            ggReg = true
        }
        val runnable =
            GeeGuardTokenRunnable(geeAppId, type, uuid, 11)
        executor.execute(runnable)
    }
}
