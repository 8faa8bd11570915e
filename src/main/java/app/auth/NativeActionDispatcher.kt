/*
 * Dispatches bridge requests by the kind fixed at construction. Kind 0 finishes every listed
 * activity and exits the process, 1 returns a clipboard value cached in preferences, and 2 posts a
 * passkey registration or sign-in task to the main handler. Kind 3 reads the live clipboard, and
 * any other kind posts a payload task built from this object.
 */
package app.auth

import android.content.ClipboardManager
import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonObject
import com.melnovio.client.CCAppClient
import common.PrefsStore

internal class NativeActionDispatcher(private val kind: Int) : JsBridgeAction {
    override fun execute(params: JsonObject?, type: String, uuid: String) {
        when (kind) {
            0 -> {   // 关闭所有 Activity 后退出进程
                val iterator = ActivityUtils.getActivityList().iterator()
                while (iterator.hasNext()) {
                    val activity = iterator.next()
                    activity.finish()
                    // Passing 0, 0 right after finish suppresses the closing animation before
                    // System.exit ends the process with status 0.
                    activity.overridePendingTransition(0, 0)
                }
                System.exit(0)
            }

            1 -> {// 查看粘贴板 
                val jsClipData = PrefsStore.prefs().getString(
                    "cacheClipboardFbInfo", "")
                params?.addProperty("clipData", jsClipData)
                BridgeResponder.send(1, params, type, uuid)
            }

            2 -> {// passkey
                // A type other than these two passkey types sends no reply at all.
                if ("PASS_KEY_REG" == type) {
                    CCAppClient.mainHandler.post(PasskeyTask(0, params!!, type, uuid))
                } else if ("PASS_KEY_SIGN_IN" == type) {
                    CCAppClient.mainHandler.post(PasskeyTask(1, params!!, type, uuid))
                }
            }

            3 -> {// 读取剪贴板
                // The reply is a new object, so params are not echoed back here.
                val json = JsonObject()
                val clipboard = Utils.getApp()
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = clipboard.primaryClip
                var text: CharSequence = ""
                // Only the first clip item is read. coerceToText turns non-text items such as URIs
                // into text, and an empty or missing clip gives an empty value.
                if (clip != null && clip.itemCount > 0) {
                    val item = clip.getItemAt(0)
                    val coerced = item.coerceToText(Utils.getApp())
                    if (coerced != null) {
                        text = coerced
                    }
                }
                json.addProperty("value", text.toString())
                BridgeResponder.send(1, json, type, uuid)
            }

            else -> {
                CCAppClient.mainHandler.post(
                    jobs.PayloadRunnable(
                        26,
                        params,
                        this
                    )
                )
            }
        }
    }
}
