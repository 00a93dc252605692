/*
 * Works out the state from touch events and scroll calls. touching records a finger on the view,
 * each scroll chooses dragging or settling from it, and a delayed idleCheck moves the state to
 * idle once scrolling stops. The check is restarted on each scroll and on each lift.
 */
package com.qihoo.mall.uikit.widget.scrollview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/**
 * A ScrollView that tells of each scroll through setOnScrollChangedListener, and of its scroll
 * state with RecyclerView's values through setOnScrollStateChangedListener: 1 while the finger
 * drags it, 2 while it flings on, 0 once it has stood still for a moment.
 */
class ListenableScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    fun interface OnScrollChangedListener {
        fun onScrollChanged(scrollX: Int, scrollY: Int, oldx: Int, oldy: Int)
    }

    fun interface OnScrollStateChangedListener {
        fun onScrollStateChanged(state: Int)
    }

    private var onScrollChangedListener: OnScrollChangedListener? = null
    private var listener: OnScrollStateChangedListener? = null
    private var state = STATE_IDLE
    /**
     * Set on down and move, cleared on up and cancel. onScrollChanged reads it to tell a drag from
     * a fling.
     */
    private var touching = false

    private val idleCheck = Runnable { changeState(STATE_IDLE) }

    fun setOnScrollChangedListener(listener: OnScrollChangedListener?) {
        onScrollChangedListener = listener
    }

    fun setOnScrollStateChangedListener(listener: OnScrollStateChangedListener?) {
        this.listener = listener
    }

    /**
     * Tells the listener only when the state really changes, so a run of scrolls in one state
     * gives a single call.
     */
    private fun changeState(newState: Int) {
        if (state != newState) {
            state = newState
            listener?.onScrollStateChanged(newState)
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> touching = true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false
                // A lift with no fling still reaches idle, because the check fires after
                // IDLE_DELAY unless a scroll comes first and postpones it.
                removeCallbacks(idleCheck)
                postDelayed(idleCheck, IDLE_DELAY)
            }
        }
        return super.onTouchEvent(ev)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChangedListener?.onScrollChanged(l, t, oldl, oldt)
        changeState(if (touching) STATE_DRAGGING else STATE_SETTLING)
        // Each scroll cancels the pending check, and while the finger is down no new check is
        // posted, so the state stays dragging until the lift. For example, a fling that scrolls
        // every frame keeps pushing the check back, and idle comes 100 ms after the last scroll.
        removeCallbacks(idleCheck)
        if (!touching) {
            postDelayed(idleCheck, IDLE_DELAY)
        }
    }

    companion object {
        private const val STATE_IDLE = 0
        private const val STATE_DRAGGING = 1
        private const val STATE_SETTLING = 2
        private const val IDLE_DELAY = 100L
    }
}
