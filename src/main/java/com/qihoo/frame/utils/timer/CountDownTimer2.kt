package com.qihoo.frame.utils.timer

import android.os.Handler
import android.os.Message
import android.os.SystemClock

/**
 * Handler() with no looper binds to the constructing thread's looper, so construct this on a
 * looper thread. Callbacks run there.
 */
abstract class CountDownTimer2(private var millisInFuture: Long, private val countDownInterval: Long) {
    private var stopTimeInFuture: Long = 0
    /**
     * boolean representing if the timer was cancelled
     */
    private var cancelled = false

    /**
     * boolean representing if the timer was paused
     */
    private var paused = false

    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    abstract fun onTick(millisUntilFinished: Long)

    /**
     * Callback fired when the time is up.
     */
    abstract fun onFinish()

    @Synchronized
    private fun startWithDelay(delay: Long): CountDownTimer2 {
        cancelled = false
        // A zero or negative duration calls onFinish at once on the caller's thread, with no
        // onTick.
        if (delay <= 0) {
            onFinish()
            return this
        }
        // elapsedRealtime is unaffected by wall-clock changes, so the end time does not shift.
        stopTimeInFuture = SystemClock.elapsedRealtime() + delay
        handler.sendMessage(handler.obtainMessage(MSG))
        return this
    }

    /**
     * Start the countdown.
     */
    @Synchronized
    fun start() {
        startWithDelay(millisInFuture)
    }

    /**
     * Cancel the countdown.
     */
    @Synchronized
    fun cancel() {
        // Removing queued messages stops future ticks. The flag also stops a message that is
        // already being handled.
        cancelled = true
        handler.removeMessages(MSG)
    }

    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            synchronized(this@CountDownTimer2) {
                // A message that arrives after cancel ends the chain here without rescheduling.
                if (cancelled || paused) {
                    return
                }
                val millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime()
                if (millisLeft <= 0) {
                    onFinish()
                } else {
                    val lastTickStart = SystemClock.elapsedRealtime()
                    onTick(millisLeft)
                    // take into account user's onTick taking time to execute
                    var delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime()

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += countDownInterval
                    // Example: with an interval of 1000, if onTick takes 2500 the delay is -1500.
                    // The loop turns this into -500, then 500, so the next tick lands on the next
                    // interval boundary.
                    sendMessageDelayed(obtainMessage(MSG), delay)
                }
            }
        }
    }

    companion object {
        private const val MSG = 1
    }

    init {

        /**
         * @param millisInFuture The number of millis in the future from the call
         * to [start]
         * until the countdown is done and [onFinish]
         * is called.
         * @param countDownInterval The interval along the way to receive
         * [onTick] callbacks.
         */
        if (countDownInterval > 1000) {
            // Applied once at construction, so every start uses the lengthened duration, e.g.
            // 60000 becomes 60015.
            this.millisInFuture += 15 // 间隔大于1秒时，总时长额外加15毫秒
        }
    }
}
