/*
 * On an accepted tap, hides the player controller row and plays the pop-up animation on the video
 * player view. The player is made visible when the animation starts. When it ends, the close
 * button is shown and the player view and portrait player are brought up.
 * HideVideoPlayerClickListener undoes these steps, so the same view ids must be in the activity's
 * layout.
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

class ShowVideoPlayerClickListener internal constructor(private val target: View, private val interval: Long, private val activity: ProductActivity) :
        View.OnClickListener {

    override fun onClick(v: View) {
        val current = System.currentTimeMillis()
        if (current - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtil.setLastClickTime(target, current)
            val productVideoPlayerController = activity.findViewById<LinearLayout>(R.id.productVideoPlayerController)
            // The controller row is hidden before the animation starts, so it never shows together
            // with the rising player.
            productVideoPlayerController.visibility = View.GONE
            val `in` = AnimationUtils.loadAnimation(activity, R.anim.common_pop_up_in)
            `in`.fillBefore = true
            `in`.fillAfter = false
            `in`.setAnimationListener(object : Animation.AnimationListener {
                // Visibility is set in onAnimationStart rather than beforehand, so the view first
                // appears already under the animation's transform.
                override fun onAnimationStart(animation: Animation) {
                    val productVideoPlayer = activity.findViewById<VideoViewForProductDetail>(R.id.productVideoPlayer)
                    productVideoPlayer.visibility = View.VISIBLE
                }

                // The close button and the player only come up after the slide-in has finished, so
                // the close button cannot be tapped while the animation is still running.
                override fun onAnimationEnd(animation: Animation) {
                    val productVideoPlayerLeave = activity.findViewById<ImageView>(R.id.productVideoPlayerClose)
                    productVideoPlayerLeave.visibility = View.VISIBLE
                    activity.findViewById<VideoViewForProductDetail>(R.id.productVideoPlayer).showPlayerView()
                    activity.findViewById<VideoViewForProductDetail>(R.id.productVideoPlayer).showPortraitPlayer()
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            // Starting the animation on the player view triggers the listener above; fillAfter is
            // false, so the view keeps no transform afterwards.
            activity.findViewById<VideoViewForProductDetail>(R.id.productVideoPlayer).startAnimation(`in`)
        }
    }

}
