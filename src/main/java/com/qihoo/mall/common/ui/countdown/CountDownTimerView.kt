/*
 * A LinearLayout that inflates a layout holding hour, minute and second text views and counts down
 * to a deadline on the SystemClock.elapsedRealtime clock. startCountDown stores that deadline in
 * endTime and starts a CountDownTimer2 that ticks every 1000 ms. Each tick shows the remaining
 * time and reports state 1 to the listener, and finishing reports state 2. Detaching cancels the
 * timer but keeps endTime, so reattaching resumes with the time left, or reports state 2 if the
 * deadline passed meanwhile. cancelTimer clears both the timer and the deadline.
 */
package com.qihoo.mall.common.ui.countdown

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.qihoo.frame.utils.timer.CountDownTimer2
import java.util.Locale

class CountDownTimerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    companion object {}

    private var layoutId = R.layout.common_countdown_timer

    private var timer: CountDownTimer2? = null

    /**
     * Absolute deadline in elapsedRealtime milliseconds, where 0 means no countdown is pending; it
     * outlives detach so onAttachedToWindow can resume from it.
     */
    private var endTime = 0L

    private val hourView: TextView
    private val minuteView: TextView
    private val secondView: TextView

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CountDownTimerView, defStyleAttr, 0)
        // A layout given through the styleable attribute replaces the default one, and it must
        // contain tv_hour, tv_min and tv_sec for the lookups below.
        layoutId = styledAttrs.getResourceId(R.styleable.CountDownTimerView_layout, layoutId)
        styledAttrs.recycle()

        val layout = layoutInflater.inflate(layoutId, this)
        hourView = layout.findViewById(R.id.tv_hour)
        minuteView = layout.findViewById(R.id.tv_min)
        secondView = layout.findViewById(R.id.tv_sec)
    }

    private var onCountDownStateChangeListener: OnCountDownStateChangeListener? = null

    fun setOnCountDownStateChangeListener(listener: OnCountDownStateChangeListener) {
        onCountDownStateChangeListener = listener
    }

    fun interface OnCountDownStateChangeListener {
        fun onStateChanged(state: Int)
    }

    fun cancelTimer() {
        timer?.cancel()
        timer = null
        endTime = 0L
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Timer is null after a detach, so this resumes only a countdown that was stopped by
        // leaving the window, not one that is still running.
        if (endTime > 0L && timer == null) {
            val remaining = endTime - SystemClock.elapsedRealtime()
            if (remaining > 0) {
                startTimer(remaining)
            } else {
                endTime = 0L
                // The deadline passed while detached, so the listener gets state 2 without any
                // tick.
                onCountDownStateChangeListener?.onStateChanged(2)
            }
        }
    }

    /**
     * endTime is deliberately left set here, unlike cancelTimer, so a later attach can resume.
     */
    override fun onDetachedFromWindow() {
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }

    fun startCountDown(timeSecond: Long) {
        // Zero or negative input returns early and leaves any running countdown untouched.
        if (timeSecond <= 0) {
            return
        }
        // cancelTimer must run before endTime is set, because it resets endTime to 0.
        cancelTimer()
        endTime = SystemClock.elapsedRealtime() + timeSecond * 1000
        startTimer(timeSecond * 1000)
    }

    private fun startTimer(millisInFuture: Long) {
        timer = object : CountDownTimer2(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                setTime(millisUntilFinished)
                onCountDownStateChangeListener?.onStateChanged(1)
            }

            override fun onFinish() {
                endTime = 0L
                onCountDownStateChangeListener?.onStateChanged(2)
            }
        }
        timer?.start()
    }

    fun setTime(millisUntilFinished: Long) {
        // A zero or negative value returns early, so the previous digits stay on screen.
        if (millisUntilFinished <= 0) {
            return
        }
        // Example: 3,725,400 ms gives 3725 s, then minute 62 and second 5, then hour 1 and minute
        // 2, shown as 01, 02, 05. Hours are not capped, so 100 hours shows 100.
        var second = millisUntilFinished / 1000
        var minute: Long = 0
        var hour: Long = 0
        if (second >= 60) {
            //分钟
            minute = second / 60
            //秒
            second %= 60

            if (minute >= 60) {
                hour = minute / 60
                minute %= 60
            }
        }
        hourView.text = String.format(Locale.getDefault(), "%02d", hour)
        minuteView.text = String.format(Locale.getDefault(), "%02d", minute)
        secondView.text = String.format(Locale.getDefault(), "%02d", second)
    }

}
