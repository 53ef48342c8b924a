/*
 * Holds one shared 30-second countdown that runs the most recently stored callback when it
 * expires; ticks do nothing. start stores the callback and restarts the timer, stop clears and
 * cancels it, and startCount caps restarts.
 */
package unnamed

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object CountdownCallbackTimer {

    var pendingCallback: (() -> Unit)? = null
        private set
    private var timeoutMillis : Long = TimeUnit.SECONDS.toMillis(30)
    private var tickMillis : Long = TimeUnit.SECONDS.toMillis(1)


    val startCount = AtomicInteger(0)

    private val timer = object: CountDownTimer(timeoutMillis,tickMillis) {
        override fun onFinish() {
            startCount.set(0)
            // The count is reset first, so the callback can call start again to begin a new
            // countdown.
            pendingCallback?.invoke()
        }

        override fun onTick(millisUntilFinished: Long) {
        }

    }

    // Only the first two calls (re)start a countdown; later ones are ignored until it finishes or
    // is stopped.
    fun start(callback: () -> Unit) {
        // Ignored calls still increment: a third call reads 2 and returns, leaving 3 until
        // onFinish or stop resets it.
        if (startCount.getAndIncrement() >= 2) return
        pendingCallback = callback
        try {
            timer.cancel()
            timer.start()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }


    fun stop() {
        startCount.set(0)
        pendingCallback = null
        try {
            timer.cancel()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }
}
