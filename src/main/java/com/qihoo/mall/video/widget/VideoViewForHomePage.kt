/*
 * A home-page video player view that inflates its own layout, binds a VideoPlayerHelper to
 * playerView and adjusts its overlay in response to numeric player commands. Each command goes to
 * the parent VideoView first, then drives local cover and mute changes, and is then forwarded to
 * playerStateCallback, which can also override URL checks. The controller overlay shares one
 * Runnable that hides it two seconds after an unchecked show, and a checked show cancels that
 * hide. Four debounced click listeners route taps to play/pause, the overlay or the external
 * clickListener.
 */
package com.qihoo.mall.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.video.R
import com.qihoo.mall.video.VideoPlayerHelper
import com.qihoo.mall.video.callback.VideoCallback
import kotlinx.android.synthetic.main.video_view_for_home_page_layout.view.*

class VideoViewForHomePage : VideoView {

    // Receives every command after local handling; when set, its checkUrl answer replaces the
    // parent's.
    var playerStateCallback: VideoCallback? = null
    // Called by both cover and action taps; when null, those taps only record the click time.
    var clickListener: ClickListener? = null

    // Declared before init, which posts it through showController.
    private val hideControlsTask = Runnable {
        showController(View.GONE)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        LayoutInflater.from(context).inflate(R.layout.video_view_for_home_page_layout, this, true)
        // The helper is created after inflation because playerView comes from the inflated layout;
        // the click listeners later reach it through reference.helper.
        helper = VideoPlayerHelper(context, playerView)
        helper.setEventListener(this)
        showController(View.VISIBLE)
        // Each control gets an 800 ms debounce window.
        playerController.setOnClickListener(ControllerClickListener(playerController, 800, this))
        playerView.setOnClickListener(PlayerViewClickListener(playerView, 800, this))
        playerCover.setOnClickListener(CoverClickListener(playerCover, 800, this))
        playerAction.setOnClickListener(ActionClickListener(playerAction, 800, this))
    }

    private fun setPlayerCoverVisible(visible: Boolean) {
        // GONE marks a cover that setPlayerCover found no URL for, so commands never reveal an
        // empty cover; hiding uses INVISIBLE so that mark survives.
        if (playerCover.visibility == View.GONE) return
        playerCover.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun dispatchCommand(command: Int, vararg args: String) {
        // The parent handles the command first, so the local changes and the callback follow its
        // resulting state.
        super.dispatchCommand(command, *args)
        when (command) {
            6,
            7 -> {
                setPlayerCoverVisible(true)
            }
            3,
            4 -> {
                setPlayerCoverVisible(false)
            }
            1 -> {
                helper.setMute()
            }
        }
        // Forwarded for every command, including ones not matched above.
        playerStateCallback?.dispatchCommand(command, *args)
    }

    override fun checkUrl(url: String): Boolean {
        // When a callback is set, its answer wins even if it is false; the parent decides only
        // when the callback is null.
        return playerStateCallback?.checkUrl(url) ?: super.checkUrl(url)
    }

    override fun isPlayerControllerVisible(force: Boolean): Boolean {
        // With force, the controller also has to be checked and isManual set; for example, a
        // visible but unchecked controller returns false.
        return if (force) {
            playerController.visibility == View.VISIBLE && playerController.isChecked && isManual
        } else {
            playerController.visibility == View.VISIBLE
        }
    }

    override fun showController(visibility: Int, checked: Boolean) {
        // Values other than VISIBLE only change visibility and leave the checked state and any
        // pending hide untouched.
        playerControllerUI.visibility = visibility
        if (visibility == View.VISIBLE) {
            playerController.isChecked = checked
            if (!checked) {
                // An unchecked show hides the overlay again after 2000 ms.
                postDelayed(hideControlsTask, 2000)
            } else {
                // A checked show cancels the pending hide, so the overlay stays up.
                removeCallbacks(hideControlsTask)
            }
        }
    }

    fun setPlayerCover(url: String?) {
        if (url.isNullOrBlank()) {
            playerCover.visibility = View.GONE
        } else {
            playerCover.visibility = View.VISIBLE
            Glide.with(this).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA).into(playerCover)
        }
    }

    fun setPlayerInfo(info: String?) {
        if (info.isNullOrBlank()) {
            playerInfoLayout.visibility = View.GONE
        } else {
            playerInfoLayout.visibility = View.VISIBLE
            playerInfo.text = info
        }
    }

    interface ClickListener {
        fun onClick()
    }

    // The click listeners below ignore repeated clicks within [time] ms, except on checkable views.
    class ControllerClickListener(
            private val base: View,
            private val time: Long,
            private val reference: VideoViewForHomePage
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val timeInMillis = System.currentTimeMillis()
            // Last click times are stored per view in ClickUtil. With time 800, a click at 1000
            // and another at 1500 gives a gap of 500, which is ignored; a click at 1900 gives 900
            // and passes. Checkable views skip the window.
            if (timeInMillis - ClickUtil.getLastClickTime(base) > time || base is Checkable) {
                ClickUtil.setLastClickTime(base, timeInMillis)
                // isManual is set before toggling so that the forced visibility check reports
                // user-driven state.
                reference.isManual = true
                reference.helper.togglePlayPause()
            }
        }

    }

    class PlayerViewClickListener(
            private val base: View,
            private val time: Long,
            private val reference: VideoViewForHomePage
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val timeInMillis = System.currentTimeMillis()
            if (timeInMillis - ClickUtil.getLastClickTime(base) > time || base is Checkable) {
                ClickUtil.setLastClickTime(base, timeInMillis)
                // Shows the overlay only when it is hidden, so a tap on the visible controller
                // does not re-arm the hide timer.
                if (!reference.isPlayerControllerVisible()) {
                    reference.showController(View.VISIBLE)
                }
            }
        }

    }

    class CoverClickListener(
            private val base: View,
            private val time: Long,
            private val reference: VideoViewForHomePage
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val timeInMillis = System.currentTimeMillis()
            if (timeInMillis - ClickUtil.getLastClickTime(base) > time || base is Checkable) {
                ClickUtil.setLastClickTime(base, timeInMillis)
                // Has the same effect as an action tap, but the debounce is kept separately
                // because the base view differs.
                reference.clickListener?.onClick()
            }
        }

    }

    class ActionClickListener(
            private val base: View,
            private val time: Long,
            private val reference: VideoViewForHomePage
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val timeInMillis = System.currentTimeMillis()
            if (timeInMillis - ClickUtil.getLastClickTime(base) > time || base is Checkable) {
                ClickUtil.setLastClickTime(base, timeInMillis)
                reference.clickListener?.onClick()
            }
        }

    }

}
