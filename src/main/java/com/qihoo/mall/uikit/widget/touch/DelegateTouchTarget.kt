/*
 * Wraps an existing TouchDelegate as a TouchConsumer so it can join a TouchDelegateGroup, passing
 * each event on unchanged.
 */
package com.qihoo.mall.uikit.widget.touch

import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View

class DelegateTouchTarget(private val delegate: TouchDelegate, private val view: View) : TouchConsumer() {

    override fun getView(): View = view

    override fun handleTouch(event: MotionEvent): Boolean {
        return delegate.onTouchEvent(event)
    }

}
