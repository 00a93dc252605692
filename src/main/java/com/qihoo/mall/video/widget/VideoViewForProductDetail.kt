/*
 * Shows a video player for a product detail page, built on VideoView, with play/pause, mute, a
 * seek bar, time labels, a loading bar and an auto-hiding controller group. Each constructor
 * inflates the same layout, creates a VideoPlayerHelper on the texture view with this view as its
 * event listener, and routes clicks and seek gestures into that helper. dispatchCommand takes
 * numbered commands with string parameters and updates the seek bar, labels, mute icon, loading
 * bar and video ratio. showController and the shared hideControllerTask decide how long the
 * controller stays up. isManual, set by user clicks and the show/hide methods, feeds into
 * isPlayerControllerVisible.
 */
package com.qihoo.mall.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.DateFormatter
import com.qihoo.mall.uikit.widget.checker.CheckedImageView
import com.qihoo.mall.video.VideoPlayerHelper
import com.qihoo.videocloud.view.QHVCTextureView

/**
 * The three constructors do the same setup and differ only in which of the three listener families
 * they attach. All three families act the same way and use an 800 ms debounce window.
 */
class VideoViewForProductDetail : VideoView {

    // hides the controller UI after it has been shown automatically
    private val hideControllerTask = Runnable { showController(View.GONE) }

    /**
     * Inflation must come first, because every findViewById below and the helper's texture view
     * need the layout attached to this view. The helper is created before the mute checkbox is
     * read, so that the icon starts out matching helper.isMute().
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(
            R.layout.video_view_for_product_detail_layout,
            this,
            true
        )

        helper = VideoPlayerHelper(getContext(), findViewById(R.id.playerView))
        helper.setEventListener(this)

        // event listener
        findViewById<CheckedImageView>(R.id.playerController)
            .setOnClickListener(PlayerControllerThirdClickListener(
                findViewById(R.id.playerController),
                800L,
                this
            ))
        findViewById<QHVCTextureView>(R.id.playerView)
            .setOnClickListener(PlayerViewThirdClickListener(
                findViewById(R.id.playerView),
                800L,
                this
            ))

        findViewById<CheckedImageView>(R.id.playerMuteController).isChecked =
            helper.isMute()
        findViewById<CheckedImageView>(R.id.playerMuteController)
            .setOnClickListener(PlayerMuteThirdClickListener(
                findViewById(R.id.playerMuteController),
                800L,
                this
            ))

        // Seeking happens only when the thumb is released. The bar's progress goes unchanged to
        // seekToPercent, so bar values count as percent, the same scale updateProgress writes. A
        // null seek bar seeks to 0.
        findViewById<SeekBar>(R.id.playerSeekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?, progress: Int, fromUser: Boolean
                ) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    helper.seekToPercent(seekBar?.progress ?: 0, false)
                }

            })
    }

    /**
     * Same setup as the single-argument constructor, but it wires the Retry listener classes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(
            R.layout.video_view_for_product_detail_layout,
            this,
            true
        )

        helper = VideoPlayerHelper(getContext(), findViewById(R.id.playerView))
        helper.setEventListener(this)

        // event listener
        findViewById<CheckedImageView>(R.id.playerController)
            .setOnClickListener(PlayerControllerRetryClickListener(
                findViewById(R.id.playerController),
                800L,
                this
            ))
        findViewById<QHVCTextureView>(R.id.playerView)
            .setOnClickListener(PlayerViewRetryClickListener(
                findViewById(R.id.playerView),
                800L,
                this
            ))

        findViewById<CheckedImageView>(R.id.playerMuteController).isChecked =
            helper.isMute()
        findViewById<CheckedImageView>(R.id.playerMuteController)
            .setOnClickListener(PlayerMuteRetryClickListener(
                findViewById(R.id.playerMuteController),
                800L,
                this
            ))

        // Same seek wiring as the first constructor: the released progress is a percent.
        findViewById<SeekBar>(R.id.playerSeekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?, progress: Int, fromUser: Boolean
                ) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    helper.seekToPercent(seekBar?.progress ?: 0, false)
                }

            })
    }

    /**
     * Same setup again, wiring the plain listener classes. defStyleAttr goes only to the
     * superclass.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(
            R.layout.video_view_for_product_detail_layout,
            this,
            true
        )

        helper = VideoPlayerHelper(getContext(), findViewById(R.id.playerView))
        helper.setEventListener(this)

        // event listener
        findViewById<CheckedImageView>(R.id.playerController)
            .setOnClickListener(PlayerControllerClickListener(
                findViewById(R.id.playerController),
                800L,
                this
            ))
        findViewById<QHVCTextureView>(R.id.playerView)
            .setOnClickListener(PlayerViewClickListener(
                findViewById(R.id.playerView),
                800L,
                this
            ))

        findViewById<CheckedImageView>(R.id.playerMuteController).isChecked =
            helper.isMute()
        findViewById<CheckedImageView>(R.id.playerMuteController)
            .setOnClickListener(PlayerMuteClickListener(
                findViewById(R.id.playerMuteController),
                800L,
                this
            ))

        // Same seek wiring: the released progress is a percent.
        findViewById<SeekBar>(R.id.playerSeekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?, progress: Int, fromUser: Boolean
                ) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    helper.seekToPercent(seekBar?.progress ?: 0, false)
                }

            })
    }


    /**
     * Both arguments must be whole seconds written as decimal integers. Anything else, such as
     * "12.5" or an empty string, returns early and leaves the bar and labels as they were.
     */
    private fun updateProgress(current: String, total: String) {
        val currentSec = current.toIntOrNull()
        val totalSec = total.toIntOrNull()
        if (currentSec == null || totalSec == null) {
            return
        }
        // Integer percent of the whole, truncated; e.g. current "30" and total "120" give 30 * 100
        // / 120 = 25. A zero total gives 0, since integer division by zero throws.
        val progress = if (totalSec == 0) 0 else currentSec * 100 / totalSec
        // Written on the same 0–100 scale that onStopTrackingTouch reads back for seeking.
        findViewById<SeekBar>(R.id.playerSeekBar).progress = progress
        findViewById<TextView>(R.id.playerTime).text =
            DateFormatter.formatTime(currentSec)
        findViewById<TextView>(R.id.playerDuration).text =
            DateFormatter.formatTime(totalSec)
    }

    /**
     * Clears only the seek bar's main progress and the elapsed-time label. The duration label and
     * the buffered secondary progress keep their last values.
     */
    private fun resetProgress() {
        findViewById<SeekBar>(R.id.playerSeekBar).progress = 0
        findViewById<TextView>(R.id.playerTime).text = String.format("0\'00\"")
    }

    /**
     * manual tells apart a show the user asked for from an automatic one. The checked state of the
     * play/pause icon is set to !manual, so an automatic show leaves it checked and a manual show
     * unchecks it. When visibility is not VISIBLE, only the group is hidden, and any pending
     * auto-hide stays scheduled.
     */
    override fun showController(visibility: Int, manual: Boolean) {
        findViewById<Group>(R.id.playerControllerUI).visibility = visibility
        if (visibility == View.VISIBLE) {
            findViewById<CheckedImageView>(R.id.playerController).isChecked = !manual
            if (!manual) {
                // Each automatic show posts the same Runnable again, so the earliest pending copy
                // hides the group 2000 ms after the first call.
                postDelayed(hideControllerTask, 2000)
            } else {
                // removeCallbacks drops every pending copy of the task, so after a manual show the
                // controller stays until something hides it.
                removeCallbacks(hideControllerTask)
            }
        }
    }

    /**
     * Commands not listed here go to the superclass. Command 7 also reaches it, then resets
     * progress afterwards.
     */
    override fun dispatchCommand(command: Int, vararg params: String) {
        when (command) {
            // Calls the no-argument setMute on the helper and leaves the mute icon alone. The icon
            // changes only through command 11 or the mute click listeners.
            1 -> helper.setMute()

            // show loading indicator
            13 -> {
                findViewById<View>(R.id.playerLoadingBar).visibility = View.VISIBLE
            }
            // hide loading indicator
            14 -> {
                findViewById<View>(R.id.playerLoadingBar).visibility = View.GONE
            }
            // mute state: params[0] is "true" or "false"
            11 -> {
                // With no parameter the icon stays as it is. Kotlin's toBoolean is true only for
                // "true" in any letter case, so any other string unchecks the icon.
                if (params.isNotEmpty()) {
                    findViewById<CheckedImageView>(R.id.playerMuteController).isChecked =
                        params[0].toBoolean()
                }
            }
            // video ratio: params[0]
            12 -> {
                if (params.isNotEmpty()) {
                    // A value that does not parse as a float is dropped and never reaches the
                    // helper.
                    val ratio = params[0].toFloatOrNull()
                    if (ratio != null) {
                        helper.setVideoRatio(ratio)
                    }
                }
            }
            7 -> {
                // The superclass runs first and the local reset second, so the seek bar and
                // elapsed label end at zero whatever the superclass changed.
                super.dispatchCommand(command, *params)
                resetProgress()
            }

            // play progress: params[0] current, params[1] total
            8 -> {
                // A call with fewer than two parameters is ignored. Conversion and validation
                // happen in updateProgress.
                if (params.size >= 2) {
                    updateProgress(params[0], params[1])
                }
            }

            // buffered progress: params[0]
            9 -> {
                if (params.isNotEmpty()) {
                    // A missing or non-integer value sets the buffered bar to 0 rather than
                    // leaving it unchanged.
                    findViewById<SeekBar>(R.id.playerSeekBar).secondaryProgress = params[0].toIntOrNull() ?: 0
                }
            }
            else -> super.dispatchCommand(command, *params)
        }
    }

    /**
     * Without manual, only the play/pause button's visibility counts. With manual, the button must
     * also be unchecked and isManual true; showController(VISIBLE, true) sets the unchecked state,
     * and only a manual show does.
     */
    override fun isPlayerControllerVisible(manual: Boolean): Boolean {
        return if (!manual) {
            findViewById<CheckedImageView>(R.id.playerController).visibility == View.VISIBLE
        } else {
            findViewById<CheckedImageView>(R.id.playerController).visibility == View.VISIBLE && !findViewById<CheckedImageView>(
                R.id.playerController
            ).isChecked && isManual
        }
    }

    fun showPortraitPlayer() {
        // Counts as user-driven before playback starts, which isPlayerControllerVisible(true)
        // checks.
        isManual = true
        findViewById<QHVCTextureView>(R.id.playerView).visibility = View.VISIBLE
        helper.play(true)
    }

    fun hidePlayer() {
        // Unlike hidePlayerView, this also releases the helper and marks the state as manual, so
        // showing the view again alone does not restart playback.
        isManual = true
        findViewById<QHVCTextureView>(R.id.playerView).visibility = View.GONE
        helper.release()
    }

    fun hidePlayerView() {
        // Hides only the views. The helper is not released, and isManual is left as it was.
        findViewById<QHVCTextureView>(R.id.playerView).visibility = View.GONE
        showController(View.GONE)
    }

    fun showPlayerView() {
        // Calls the single-argument showController overload from the superclass for the controller
        // group.
        findViewById<QHVCTextureView>(R.id.playerView).visibility = View.VISIBLE
        showController(View.VISIBLE)
    }

    /**
     * Toggles play/pause on the helper. isManual is set first, so the helper and
     * isPlayerControllerVisible see the action as user-driven.
     */
    class PlayerControllerClickListener(
        private val clickedView: View,
        private val debounceMillis: Long,
        private val detail: VideoViewForProductDetail
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            // The click passes when more than debounceMillis have gone by since the last click
            // recorded for this view, or whenever the view implements Checkable. For example, with
            // a window of 800, clicks at 1000 and 1500 ms keep only the first unless the Checkable
            // test holds.
            if ((currentTimeMillis - ClickUtil.getLastClickTime(clickedView) > debounceMillis
                        || clickedView is Checkable)
            ) {
                // The time is recorded only for accepted clicks, so a rejected click does not
                // extend the window.
                ClickUtil.setLastClickTime(clickedView, currentTimeMillis)
                clickedView as CheckedImageView
                detail.isManual = true
                detail.helper.togglePlayPause()
            }
        }

    }

    /**
     * Flips the mute state on the helper, then reads it back into the icon, so the icon follows
     * the helper rather than its own toggled state.
     */
    class PlayerMuteClickListener(
        private val clickedView: View,
        private val debounceMillis: Long,
        private val detail: VideoViewForProductDetail
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if ((currentTimeMillis - ClickUtil.getLastClickTime(clickedView) > debounceMillis
                        || clickedView is Checkable)
            ) {
                ClickUtil.setLastClickTime(clickedView, currentTimeMillis)
                clickedView as CheckedImageView
                detail.helper.setMute(!detail.helper.isMute())
                detail.findViewById<CheckedImageView>(R.id.playerMuteController).isChecked =
                    detail.helper.isMute()
            }
        }

    }

    /**
     * A tap on the video only brings up a hidden controller group. It never hides the group, and a
     * hidden group comes back through the auto-hide path.
     */
    class PlayerViewClickListener(
        private val clickedView: View,
        private val debounceMillis: Long,
        private val detail: VideoViewForProductDetail
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if ((currentTimeMillis - ClickUtil.getLastClickTime(clickedView) > debounceMillis
                        || clickedView is Checkable)
            ) {
                ClickUtil.setLastClickTime(clickedView, currentTimeMillis)
                val texture = clickedView as QHVCTextureView
                if (detail.findViewById<Group>(R.id.playerControllerUI).visibility != View.VISIBLE) {
                    detail.showController(View.VISIBLE)
                }
            }
        }

    }

    /**
     * Acts the same as PlayerControllerClickListener and is attached by the two-argument
     * constructor.
     */
    class PlayerControllerRetryClickListener(
        private val clickedView: View,
        private val debounceMillis: Long,
        private val detail: VideoViewForProductDetail
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if ((currentTimeMillis - ClickUtil.getLastClickTime(clickedView) > debounceMillis
                        || clickedView is Checkable)
            ) {
                ClickUtil.setLastClickTime(clickedView, currentTimeMillis)
                clickedView as CheckedImageView
                detail.isManual = true
                detail.helper.togglePlayPause()
            }
        }

    }

    /**
     * Acts the same as PlayerMuteClickListener: the icon is set from the helper's state after
     * toggling.
     */
    class PlayerMuteRetryClickListener(
        private val clickedView: View,
        private val debounceMillis: Long,
        private val detail: VideoViewForProductDetail
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if ((currentTimeMillis - ClickUtil.getLastClickTime(clickedView) > debounceMillis
                        || clickedView is Checkable)
            ) {
                ClickUtil.setLastClickTime(clickedView, currentTimeMillis)
                clickedView as CheckedImageView
                detail.helper.setMute(!detail.helper.isMute())
                detail.findViewById<CheckedImageView>(R.id.playerMuteController).isChecked =
                    detail.helper.isMute()
            }
        }

    }

    /**
     * Acts the same as PlayerViewClickListener: it only reveals a hidden controller group.
     */
    class PlayerViewRetryClickListener(
        private val clickedView: View,
        private val debounceMillis: Long,
        private val detail: VideoViewForProductDetail
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if ((currentTimeMillis - ClickUtil.getLastClickTime(clickedView) > debounceMillis
                        || clickedView is Checkable)
            ) {
                ClickUtil.setLastClickTime(clickedView, currentTimeMillis)

                val checked = (clickedView as QHVCTextureView)
                if (detail.findViewById<Group>(R.id.playerControllerUI).visibility != View.VISIBLE) {
                    detail.showController(View.VISIBLE)
                }
            }
        }

    }


    /**
     * Acts the same as PlayerControllerClickListener and is attached by the single-argument
     * constructor.
     */
    class PlayerControllerThirdClickListener(
        private val clickedView: View,
        private val debounceMillis: Long,
        private val detail: VideoViewForProductDetail
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if ((currentTimeMillis - ClickUtil.getLastClickTime(clickedView) > debounceMillis
                        || clickedView is Checkable)
            ) {
                ClickUtil.setLastClickTime(clickedView, currentTimeMillis)
                clickedView as CheckedImageView
                detail.isManual = true
                detail.helper.togglePlayPause()
            }
        }

    }

    /**
     * Acts the same as PlayerMuteClickListener and is attached by the single-argument constructor.
     */
    class PlayerMuteThirdClickListener(
        private val clickedView: View,
        private val debounceMillis: Long,
        private val detail: VideoViewForProductDetail
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if ((currentTimeMillis - ClickUtil.getLastClickTime(clickedView) > debounceMillis
                        || clickedView is Checkable)
            ) {
                ClickUtil.setLastClickTime(clickedView, currentTimeMillis)
                clickedView as CheckedImageView
                detail.helper.setMute(!detail.helper.isMute())
                detail.findViewById<CheckedImageView>(R.id.playerMuteController).isChecked =
                    detail.helper.isMute()
            }
        }

    }

    /**
     * Acts the same as PlayerViewClickListener and is attached by the single-argument constructor.
     */
    class PlayerViewThirdClickListener(
        private val clickedView: View,
        private val debounceMillis: Long,
        private val detail: VideoViewForProductDetail
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if ((currentTimeMillis - ClickUtil.getLastClickTime(clickedView) > debounceMillis
                        || clickedView is Checkable)
            ) {
                ClickUtil.setLastClickTime(clickedView, currentTimeMillis)

                val checked = (clickedView as QHVCTextureView)
                if (detail.findViewById<Group>(R.id.playerControllerUI).visibility != View.VISIBLE) {
                    detail.showController(View.VISIBLE)
                }
            }
        }

    }

    interface Callback2

    var callback: Callback2? = null
}
