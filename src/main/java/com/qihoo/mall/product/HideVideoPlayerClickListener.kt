/*
 * On an accepted tap, hides the close button at once and plays the pop-down animation on the video
 * player view. Only when that animation ends is the player hidden and set GONE, and the controller
 * row shown again. Every view is looked up on the activity by id on each tap, so those ids must be
 * in its layout. ShowVideoPlayerClickListener runs the reverse steps.
 */
package com.qihoo.mall.product

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.video.widget.VideoViewForProductDetail

class HideVideoPlayerClickListener internal constructor(private val target: View, private val interval: Long, private val activity: ProductActivity) :
        View.OnClickListener {

    override fun onClick(v: View) {
        val current = System.currentTimeMillis()
        if (current - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
            // The time is stored before the work runs, so the throttle window starts at this tap.
            ClickUtil.setLastClickTime(target, current)
            val productVideoPlayerClose = activity.findViewById<ImageView>(R.id.productVideoPlayerClose)
            productVideoPlayerClose.visibility = View.GONE
            // With fillBefore true and fillAfter false, the end transform is not kept after the
            // animation; the GONE set in onAnimationEnd is what keeps the player hidden.
            val `in` = AnimationUtils.loadAnimation(activity, R.anim.common_pop_down_out)
            `in`.fillBefore = true
            `in`.fillAfter = false
            `in`.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    // hidePlayer and hidePlayerView run only after the animation has finished, so
                    // the player view stays on screen while it slides out.
                    activity.findViewById<VideoViewForProductDetail>(R.id.productVideoPlayer).hidePlayer()
                    activity.findViewById<VideoViewForProductDetail>(R.id.productVideoPlayer).hidePlayerView()
                    val productVideoPlayer = activity.findViewById<VideoViewForProductDetail>(R.id.productVideoPlayer)
                    productVideoPlayer.visibility = View.GONE
                    val productVideoPlayerController = activity.findViewById<LinearLayout>(R.id.productVideoPlayerController)
                    productVideoPlayerController.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            // The animation runs on the player view itself; the close button is already gone by
            // this point.
            activity.findViewById<VideoViewForProductDetail>(R.id.productVideoPlayer).startAnimation(`in`)
        }
    }

}
