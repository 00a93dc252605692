/*
 * Widens a child view's touchable area by the margins in mOffsetRect, measured in the parent's
 * coordinates, and forwards the gesture to the child. handleTouch first decides from the action
 * and the pressed flag whether to forward, then moves a copy of the event into the child's
 * coordinates.
 */
package com.qihoo.mall.uikit.widget.touch

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

class OffsetTouchTarget(private val mOffsetRect: Rect, private val view: View) : TouchConsumer() {

    override fun getView(): View = view

    private var pressed = false

    /**
     * Rebuilt on each access from view.x and view.y, so it follows moves and translations.
     * Example: a 40x40 view at x=100, y=50 with all offsets 10 gives (90, 40, 150, 100).
     */
    private val touchBounds: Rect
        get() {
            val x = view.x.toInt()
            val y = view.y.toInt()
            return Rect(x - mOffsetRect.left, y - mOffsetRect.top,
                    x + view.width + mOffsetRect.right, y + view.height + mOffsetRect.bottom)
        }

    override fun handleTouch(event: MotionEvent): Boolean {
        // A gesture is claimed only if its down lands inside the bounds; moves and the up pass
        // through only while pressed, and a cancel is always passed on.
        val shouldDispatch = when (event.action) {
            MotionEvent.ACTION_DOWN -> if (touchBounds.contains(event.x.toInt(), event.y.toInt())) {
                pressed = true
                true
            } else {
                false
            }
            MotionEvent.ACTION_UP -> if (pressed) {
                pressed = false
                true
            } else {
                false
            }
            MotionEvent.ACTION_MOVE -> pressed
            MotionEvent.ACTION_CANCEL -> {
                pressed = false
                true
            }
            else -> false
        }
        return if (shouldDispatch) {
            val local = MotionEvent.obtain(event)
            // Points inside the widened bounds go to the view's centre so the child counts them as
            // a hit; points outside are only shifted, landing beyond the child's own size.
            if (touchBounds.contains(event.x.toInt(), event.y.toInt())) {
                local.setLocation(view.width / 2f, view.height / 2f)
            } else {
                local.offsetLocation(-view.x, -view.y)
            }
            val handled = view.dispatchTouchEvent(local)
            local.recycle()
            handled
        } else {
            false
        }
    }

}
