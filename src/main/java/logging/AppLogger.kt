/*
 * Logging that is off unless switched on, plus a main-thread coroutine scope for work started
 * without waiting on it.
 */
package logging

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** The app's one logger: writes to Logcat only while temporarilyOpen is on. */
object AppLogger {
    @JvmField
    var temporarilyOpen = false

    /**
     * SupervisorJob keeps one failing block from cancelling the others, and Dispatchers.Main runs
     * every block on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @JvmStatic
    fun log(tag: String, msg: String?) {
        if (temporarilyOpen) {
            // A null message is logged as the text null, because Log.d takes a non-null string.
            Log.d(tag, msg ?: "null")
        }
    }

    fun launch(block: suspend () -> Unit) {
        scope.launch { block() }
    }
}
