/*
 * Lets one container view hold several TouchConsumer entries and offers each event to them in
 * turn, highest translationZ first, stopping at the first one that handles it. get installs a
 * group as a view's touch delegate, keeping any plain delegate that was already there as a
 * consumer, and addTo registers a consumer with the group on its view's parent.
 */
package com.qihoo.mall.uikit.widget.touch

import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View

/**
 * [TouchDelegate]'s don't support overlapping bounds so this class allows having overlapping
 * delegates within a single container view.
 */
class TouchDelegateGroup(view: View, private val checkVisibility: Boolean = true) : TouchDelegate(EMPTY_RECT, view) {

    private val delegates = ArrayList<TouchConsumer>()
    /**
     * Read once at construction, so later display size changes are not seen by the visibility
     * check.
     */
    private val screenBounds: Rect = view.context.resources.displayMetrics.getScreenBounds()

    private fun isVisibleOnScreen(delegate: TouchConsumer): Boolean {
        val globalVisibleRect = Rect()
        delegate.view.getGlobalVisibleRect(globalVisibleRect)
        return Rect.intersects(screenBounds, globalVisibleRect)
    }

    fun addDelegate(delegate: TouchConsumer) {
        delegates.add(delegate)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        // Sorted again on every event, so Z changes made after registration still change the
        // order.
        if (delegates.size > 1) {
            delegates.sortWith(ZOrderComparator())
        }
        for (delegate in delegates) {
            if (checkVisibility && !isVisibleOnScreen(delegate)) {
                continue
            }
            // The original coordinates are restored before each consumer, because a consumer can
            // move the shared event's location, as a wrapped TouchDelegate does when it forwards.
            event.setLocation(x, y)
            if (delegate.handleTouch(event)) {
                return true
            }
        }
        return false
    }

    companion object {

        private val EMPTY_RECT = Rect()

        fun get(view: View): TouchDelegateGroup {
            var touchDelegate = view.touchDelegate
            // An existing group is returned as is, so repeated calls share one group; a previous
            // plain delegate becomes the group's first consumer.
            if (touchDelegate is TouchDelegateGroup) {
                return touchDelegate
            }
            val newDelegate = TouchDelegateGroup(view)
            if (touchDelegate != null) {
                newDelegate.addDelegate(DelegateTouchTarget(touchDelegate, view))
            }
            view.touchDelegate = newDelegate
            touchDelegate = newDelegate
            return touchDelegate
        }

        fun addTo(delegate: TouchConsumer): TouchDelegateGroup {
            // The consumer's view must be attached to a parent that is a View; otherwise this cast
            // throws.
            val parent = delegate.view.parent as View
            val touchDelegateGroup = get(parent)
            touchDelegateGroup.addDelegate(delegate)
            return touchDelegateGroup
        }

    }

}
