/*
 * ViewPager whose intercept step swallows IllegalArgumentException and
 * ArrayIndexOutOfBoundsException thrown by the base class.
 */
package com.qihoo.mall.uikit.widget.viewpager.scale

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * 忽略父类拦截触摸事件时抛出的异常
 */
class HackyViewPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
        } catch (e: ArrayIndexOutOfBoundsException) {
        }
        // After a swallowed exception the event is not intercepted, so it passes on to the child
        // views instead of ending the gesture with a crash.
        return false
    }
}
