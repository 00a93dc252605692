package com.qihoo.mall.discussions.edit

import android.view.MotionEvent
import android.view.View

// Keeps the parent from intercepting touches while the text field is being scrolled
object ParentScrollTouchListener : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        v.parent.requestDisallowInterceptTouchEvent(true)
        // The parent may intercept again once the finger lifts.
        if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            v.parent.requestDisallowInterceptTouchEvent(false)
        }
        // Returning false lets the EditText still handle the touch itself.
        return false
    }
}
