/*
 * Lets the user drag the view inside its parent, and on release after a drag animates it to
 * whichever side of the parent the release x is nearer to. Parent size is cached in onMeasure and
 * refreshed on each press. lastX holds the last raw touch x and also decides which edge hide and
 * show use. hide tucks half the view past that edge, show slides it back, and the hidden flag
 * makes repeated calls of either do nothing.
 */
package com.qihoo.mall.uikit.widget.image

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.sqrt

class DragFloatImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle) {

    private var parentView: ViewGroup? = null
    private var parentWidth: Int = 0
    private var parentHeight: Int = 0
    private var lastX: Int = 0
    private var lastY: Int = 0
    private var hidden = false

    private var moved: Boolean = false
    /**
     * Left of the parent's midpoint the x property animates to 0; otherwise the view moves by the
     * gap to parentWidth - width, so its right edge meets the parent's. Both animations run 300 ms
     * and decelerate.
     */
    private fun needSlide(x: Int) {
        if (x < parentWidth / 2) {
            val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(this@DragFloatImageView, "x", getX(), 0f)
            scaleX.interpolator = DecelerateInterpolator()
            scaleX.duration = 300
            scaleX.start()
        } else {
            this@DragFloatImageView.animate()
                .setInterpolator(DecelerateInterpolator())
                .setDuration(300)
                .xBy(parentWidth - width - getX())
                .start()
        }
    }

    /**
     * On the left side the view jumps to x = 0 and slides to -width/2; on the right it moves a
     * further width/2 to the right. Either way half of it ends up outside the parent.
     */
    fun hide(){
        if(hidden){
            return
        }
        hidden=true
        if (lastX < parentWidth / 2) {
            val scaleX: ObjectAnimator =
                ObjectAnimator.ofFloat(this@DragFloatImageView, "x", 0f, -width / 2f)
            scaleX.interpolator = DecelerateInterpolator()
            scaleX.duration = 100
            scaleX.start()
        } else {
            this@DragFloatImageView.animate()
                .setInterpolator(DecelerateInterpolator())
                .setDuration(100)
                .xBy(width / 2f)
                .start()
        }

    }

    /**
     * Slides back to the edge picked from lastX, the same side hide used unless a touch changed
     * lastX since.
     */
    fun show(){
        if(!hidden){
            return
        }
        hidden=false
        needSlide(lastX)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        parentView = this@DragFloatImageView.parent as? ViewGroup?
        parentWidth = parentView?.width ?: 0
        parentHeight = parentView?.height ?: 0
        // Sets lastX to the parent width, so before any touch hide and show treat the view as
        // sitting on the right side.
        lastX = parentWidth
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                moved = false
                setAlpha(0.9f)
                setPressed(true)
                // Keeps a scrolling parent from taking the gesture once the finger starts to drag.
                parent.requestDisallowInterceptTouchEvent(true)
                lastX = x
                lastY = y
                parent?.let {
                    parentView = it as ViewGroup
                    parentHeight = parentView!!.height
                    parentWidth = parentView!!.width
                }

            }
            MotionEvent.ACTION_MOVE -> {
                setAlpha(0.9f)
                val dx = x - lastX
                val dy = y - lastY
                // Distance covered since the previous event, in whole pixels; more than 2 px in
                // one step marks the gesture as a drag.
                val distance = (sqrt((dx * dx + dy * dy).toDouble())).toInt()
                if (distance > 2 && !moved) {
                    moved = true
                }

                var nextY = getY() + dy
                var nextX = getX() + dx
                // Clamps the new position to the parent; e.g. parentWidth 1080 and width 120 cap
                // nextX at 960.
                when {
                    nextX < 0 -> {
                        nextX = 0f
                    }
                    nextX > parentWidth - width -> {
                        nextX = (parentWidth - width).toFloat()
                    }
                }
                when {
                    nextY < 0 -> {
                        nextY = 0f
                    }
                    nextY + height > parentHeight -> {
                        nextY = (parentHeight - height).toFloat()
                    }
                }
                setX(nextX)
                setY(nextY)
                lastX = x
                lastY = y
            }

            MotionEvent.ACTION_UP -> {
                if (moved) {
                    setPressed(false)
                    // Only a real drag snaps to a side; a plain tap leaves the position alone.
                    needSlide(x)
                }
            }
        }
        // Once a drag starts, events are consumed so click handling in super never sees them;
        // before that super gets every event and handles clicks.
        return if (moved) {
            true
        } else {
            super.onTouchEvent(event)
        }

    }
}
