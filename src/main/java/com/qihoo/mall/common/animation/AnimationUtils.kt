/*
 * Provides two view animations: a brief shrink-and-restore pulse, and a flight of one view toward
 * another that ends by pulsing the target. animateToView runs a scale and a translation together
 * in one AnimationSet. A listener on the translation hides the moving view when it finishes and
 * then calls pulse on the destination view.
 */
package com.qihoo.mall.common.animation

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

object AnimationUtils {

    /**
     * Shrinks the view to half its size and back once.
     */
    fun pulse(animView: View) {
        animView.visibility = View.VISIBLE

        // Pivots at half the view's width and height, so the view shrinks toward its center.
        // repeatCount 1 with REVERSE plays 100 ms down and 100 ms back, and fillAfter false leaves
        // the view at full size.
        val animation = ScaleAnimation(1f, 0.5f, 1f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        animation.fillAfter = false
        animation.duration = 100
        animation.repeatCount = 1
        animation.repeatMode = Animation.REVERSE
        animView.startAnimation(animation)
    }

    fun animateToView(animView: View, endView: View) {
        animView.visibility = View.VISIBLE

        val scaleAnimation = ScaleAnimation(1.5f, 0.2f, 1.5f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.fillAfter = true
        scaleAnimation.duration = 500


        val animLoc = IntArray(2)
        val endLoc = IntArray(2)
        animView.getLocationOnScreen(animLoc)
        endView.getLocationOnScreen(endLoc)
        // Offsets are relative to animView's own screen position. They aim a third of endView's
        // width left of, and two thirds of its height above, endView's top-left corner. For
        // example, an end view at (900,100) sized 90x60 and a start at (300,700) give toX 570 and
        // toY -640.
        val toX = (endLoc[0] - endView.width / 3 - animLoc[0]).toFloat()
        val toY = (endLoc[1] - endView.height * 2 / 3 - animLoc[1]).toFloat()

        val translateAnimation = TranslateAnimation(0f, toX, 0f, toY)
        translateAnimation.fillAfter = true
        translateAnimation.duration = 500
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation) {


            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            // Clearing the animation drops the filled-after end state before hiding. Both parts
            // last 500 ms, so this fires when the whole flight ends.
            override fun onAnimationEnd(animation: Animation) {
                animView.animation = null
                animView.visibility = View.GONE
                pulse(endView)
            }
        })

        // false lets each child keep its own interpolator instead of sharing one.
        val animationSet = AnimationSet(false)
        animationSet.addAnimation(scaleAnimation)
        animationSet.addAnimation(translateAnimation)
        animationSet.fillAfter = true

        animView.startAnimation(animationSet)
    }
}
