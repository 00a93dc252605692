package com.qihoo.mall.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.qihoo.mall.video.VideoPlayerHelper
import com.qihoo.mall.video.callback.VideoCallback

/**
 * Base video view
 *
 * @property helper Player helper
 * @property listener Video view callback
 * @property manual Video view status manual or not
 */
abstract class VideoView : LinearLayout, VideoCallback {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    protected lateinit var helper: VideoPlayerHelper
    protected var isManual = false
    var listener: Listener? = null

    private var visible = true

    private inner class VideoObserver : LifecycleObserver {
        /**
         * Set only when this observer paused playback, so resume never restarts a video the user
         * had already paused.
         */
        private var paused = false
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            if (!paused && !helper.isPlayerPaused()) {
                paused = true
                setVideoViewVisibility(false)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            if (paused) {
                paused = false
                setVideoViewVisibility(true)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            release()
        }
    }

    /**
     * Video view listener
     *
     */
    interface Listener {

        /**
         * Notify event
         *
         * @param event Event
         */
        fun onEvent(event: Int)

        companion object
    }

    // 根据页面可见性变化，给出 pause 和 resume 的操作
    private fun applyVisibility(visible: Boolean, animate: Boolean) {
        // only when the view is shown and no player controller is visible
        if (visibility == View.VISIBLE && !isPlayerControllerVisible(true) &&
            (if (this.visible && visible) helper.resume(animate) else helper.pause(animate))) {
            // Cleared only when the helper reports that the resume or pause went through.
            isManual = false
        }
    }

    private fun showPortraitPlayer() {
        // Drops the previous player and source before switching to the small portrait model.
        release()
        helper.setShowModel(VideoPlayerHelper.ShowModel.SHOW_MODEL_PORT_SMALL)
        showController(View.VISIBLE, true)
    }

    /**
     * Get video duration
     *
     * @return Video duration
     */
    fun getVideoDuration(): Long {
        return helper.getDuration()
    }

    /**
     * Release player
     *
     */
    fun release() {
        helper.release()
        // Unlike command 7, this also clears the data source.
        helper.setDataSource(null)
    }

    /**
     * Set video url
     *
     * @param url Video url
     * @param mute Mute or not
     */
    open fun setVideoUrl(url: String?, mute: Boolean = false) {
        showPortraitPlayer()
        // The source is set after showPortraitPlayer, whose release would otherwise clear it; mute
        // is applied afterwards.
        helper.setDataSource(url)
        if (mute) {
            helper.setMute()
        }
    }

    /**
     * Observe the owner's lifecycle to pause, resume and release the player
     *
     * @param owner Lifecycle owner
     */
    fun setLifecycleOwner(owner: LifecycleOwner?) {
        owner?.let {
            // A null owner is ignored; each call creates a fresh observer with its own paused
            // flag.
            owner.lifecycle.addObserver(VideoObserver())
        }
    }

    /**
     * Dispatch video command
     *
     * @param command Video command
     */
    override fun dispatchCommand(command: Int, vararg args: String) {
        // Commands other than 3 to 7 are ignored.
        when (command) {
            3 -> listener?.onEvent(0)
            4 -> {
                // Refreshes the controller only if it is already showing.
                if (isPlayerControllerVisible()) {
                    showController(View.VISIBLE)
                }
            }
            5 -> {
                showController(View.VISIBLE, true)
            }
            6 -> listener?.onEvent(1)
            7 -> {
                // Releases without clearing the data source, then shows the controller before
                // notifying the listener.
                helper.release()
                showController(View.VISIBLE, true)
                listener?.onEvent(2)
            }
        }
    }

    /**
     * Show/hide controllers
     *
     * @param visibility Controller visibility
     * @param manual Shown by the user (stays up) or not (hides itself after a while)
     */
    protected abstract fun showController(visibility: Int, manual: Boolean = false)

    /**
     * Check player controllers visible or not
     *
     * @return true: Player controllers visible
     */
    protected abstract fun isPlayerControllerVisible(next: Boolean = false): Boolean

    /**
     * Set video view visibility
     *
     * @param visible Player status when video view visible or not
     */
    fun setVideoViewVisibility(visible: Boolean) {
        // Only a change triggers a pause or resume, so repeated calls with the same value do
        // nothing.
        if (this.visible != visible) {
            this.visible = visible
            applyVisibility(this.visible, true)
        }
    }
}
