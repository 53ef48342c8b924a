/*
 * Queues tasks on the main looper, immediately or after a delay, returning whether the Handler
 * accepted them.
 */
package unnamed

import android.os.Handler
import android.os.Looper

object MainThreadRunner {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun post(delayMillis: Long = 0L, task: () -> Unit): Boolean {
        return if(delayMillis == 0L) mainHandler.post { task() }
        else mainHandler.postDelayed({ task() }, delayMillis)
    }
}
