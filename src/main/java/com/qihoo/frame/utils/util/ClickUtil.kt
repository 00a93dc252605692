package com.qihoo.frame.utils.util

import android.view.View
import android.widget.Checkable

/**
 * 上次点击的时间，保存在 View 的 tag 中
 */
var <T : View> T.lastClickTime: Long
    get() = (getTag(287594786) as? Long) ?: 0L
    set(value) {
        // The time is kept per view, so each view has its own throttle window.
        setTag(287594786, value)
    }

/**
 * 防止快速点击
 */
fun <T : View> T.singleClick(listener: View.OnClickListener?, time: Long = 800) {
    if (listener != null) {
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentTime = System.currentTimeMillis()
                // With time 800, clicks at 1000 and 1500 ms forward only the first (500 <= 800).
                // The first click always passes because the default is 0. Checkable views skip the
                // interval so every toggle is forwarded.
                if (currentTime - this@singleClick.lastClickTime > time || this@singleClick is Checkable) {
                    this@singleClick.lastClickTime = currentTime
                    listener.onClick(this@singleClick)
                }
            }
        })
    } else {
        // A null listener clears any listener set before.
        setOnClickListener(null)
    }
}

fun View.setSingleClickListener(listener: View.OnClickListener?) {
    singleClick(listener)
}

/**
 * The helpers above, for callers that reach them as ClickUtil.getLastClickTime and so on.
 */
object ClickUtil {
    fun getLastClickTime(view: View): Long = view.lastClickTime

    fun setLastClickTime(view: View, time: Long) {
        view.lastClickTime = time
    }

    fun setSingleClickListener(view: View, listener: View.OnClickListener?) {
        view.singleClick(listener)
    }
}

/**
 * One click time shared by every view that the cart's click wrapper guards.
 */
var triggerLastTime: Long = 0
