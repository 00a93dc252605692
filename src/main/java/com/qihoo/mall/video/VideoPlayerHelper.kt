package com.qihoo.mall.video

import android.content.Context
import android.media.MediaMetadataRetriever
import com.qihoo.frame.utils.log.Logger2
import com.qihoo.mall.video.callback.VideoCallback
import com.qihoo.videocloud.IQHVCPlayer
import com.qihoo.videocloud.IQHVCPlayerAdvanced
import com.qihoo.videocloud.QHVCPlayer
import com.qihoo.videocloud.view.QHVCTextureView

class VideoPlayerHelper(private val context: Context, private var playerView: QHVCTextureView) {

    /**
     * Null until createPlayer runs, and null again after release.
     */
    private var player: QHVCPlayer? = null
    private var dataSource: String? = null
    private var eventListener: VideoCallback? = null
    private var showModel = ShowModel.SHOW_MODEL_PORT_SMALL
    /**
     * Starts true. play and resume set it to false, and pause sets it to true.
     */
    private var paused = true

    // 0--live, 1--video
    private var sourceType = 1

    /**
     * Only stored and handed to the view.
     */
    private var videoRatio: Float = 0f

    enum class ShowModel {
        SHOW_MODEL_PORT_SMALL,
        SHOW_MODEL_PORT,
        SHOW_MODEL_LAND,
    }

    /**
     * Holds the helper itself so it can read paused, eventListener and playerView as they are when
     * each event arrives.
     */
    private class PlayerInfoListener(private val player: QHVCPlayer, private val helper: VideoPlayerHelper)
        : IQHVCPlayer.OnInfoListener {

        override fun onInfo(handle: Int, code: Int, extra: Int) {
            when (code) {
                // live play started
                2001 -> {
                    Logger2.instance.debug("VideoPlayerHelper", "video player INFO_LIVE_PLAY_START and isPause = ${helper.paused}")

                    // play and pause at the same time?
                    if (helper.paused) {
                        player.pause()
                    }
                }

                2012 -> helper.eventListener?.dispatchCommand(3)
                2010 -> {
                    // A frame is rendered only while the player is not paused.
                    if (!player.isPaused) {
                        helper.playerView.render_proc(1, 0)
                    }
                }
                2014 -> {
                    helper.playerView.pauseSurface()
                }
            }
        }
    }

    private fun detectSourceType(): Int  {
        return if(dataSource?.startsWith("rtmp://") == true) {
            0
        } else {
            1
        }
    }

    /**
     * Each call makes a new player without releasing the old one, so callers must release first
     * (startLivePlayback does). Listeners are attached before setDataSource and prepareAsync so
     * that preparation events reach them. A null dataSource throws at the setDataSource call.
     */
    fun createPlayer() {
        player = QHVCPlayer(context)
        playerView.onPlay()
        playerView.player = player as IQHVCPlayerAdvanced
        player?.setOnErrorListener(object :IQHVCPlayer.OnErrorListener {
            // Returns the callback's checkUrl result for the current URL, or true when no listener
            // is set.
            override fun onError(what: Int, extra: Int, code: Int): Boolean {
                if (eventListener != null){
                    return eventListener!!.checkUrl(dataSource!!)
                }
                return true
            }

        })
        player?.setOnPreparedListener(object : IQHVCPlayer.OnPreparedListener {
            override fun onPrepared() {
                eventListener?.dispatchCommand(1)
            }
        })
        player?.setOnCompletionListener(object : IQHVCPlayer.OnCompletionListener{
            override fun onCompletion(handle: Int) {
                eventListener?.dispatchCommand(7)
            }

        })
        // The !! cannot fail here because player was assigned just above on the same thread.
        player?.setOnInfoListener(PlayerInfoListener(player!!, this))
        player?.setOnVideoSizeChangedListener(object : IQHVCPlayer.OnVideoSizeChangedListener {
            override fun onVideoSizeChanged(handle: Int, width: Int, height: Int) {
                // Float division, so 1280 and 720 give "1.7777778", and a zero height yields Infinity
                // or NaN instead of throwing.
                eventListener?.dispatchCommand(12, (width.toFloat() / height).toString())
            }
        })
        player?.setOnProgressChangeListener(object : IQHVCPlayer.onProgressChangeListener{
            override fun onProgressChange(handle: Int, total: Int, progress: Int) {
                // Note the order: progress is sent before total.
                eventListener?.dispatchCommand(8, progress.toString(), total.toString())
            }
        })
        player?.setOnBufferingEventListener(object : IQHVCPlayer.OnBufferingEventListener {
            override fun onBufferingStart(handle: Int) {
                eventListener?.dispatchCommand(13)
            }

            override fun onBufferingStop(handle: Int) {
                eventListener?.dispatchCommand(14)
            }

            override fun onBufferingProgress(handle: Int, percent: Int) {
                eventListener?.dispatchCommand(9, percent.toString())
            }
        })
        player?.setDisplay(playerView)
        // The source type is passed both as an int and as its string form.
        player?.setDataSource(sourceType, dataSource!!, sourceType.toString())
        player?.prepareAsync()
    }

    fun setVideoRatio(radio: Float) {
        videoRatio = radio
        playerView?.setVideoRatio(videoRatio)
    }

    fun seekToPercent(percent: Int, isCharts: Boolean) {
        if (player == null) return
        if(player!!.isPaused || player!!.isPlaying) {
            val duration = player!!.duration
            // Integer arithmetic is used, so a duration of 200000 at 25 percent gives 50000, and
            // fractions are truncated.
            val seektimes = duration * percent / 100
            player!!.seekTo(seektimes, isCharts)
        }
    }

    fun setShowModel(model: ShowModel) {
        showModel = model
        // Sends the enum name, for example "SHOW_MODEL_LAND".
        eventListener?.dispatchCommand(10, model.name)
    }

    fun setEventListener(listener: VideoCallback?) {
        eventListener = listener
    }

    fun getEventListener(): VideoCallback? = eventListener

    fun setDataSource(url: String?) {
        dataSource = url
        // Changing the URL does not affect an existing player until it is recreated.
        sourceType = detectSourceType()
    }

    fun setMute(mute: Boolean = true) {
        if (player != null) {
            player!!.setMute(mute)
        }
        // Sent even when no player exists, as "true" or "false".
        eventListener?.dispatchCommand(11, mute.toString())
    }

    fun play(isCharts: Boolean = false) {
        Logger2.instance.debug("VideoPlayerHelper", "video player call play")
        // A null or blank source returns without touching paused.
        if (dataSource.isNullOrBlank()) return

        paused = false

        Logger2.instance.debug("VideoPlayerHelper", "video player call play isPause = $paused")

        when (sourceType) {
            0 -> startLivePlayback(isCharts)
            1 -> startPlayback(isCharts)
        }
    }

    /**
     * Reports false when no player exists.
     */
    fun isPlayerPaused() = player?.isPaused ?: false

    fun isMute() = player?.isMute ?: false

    fun resume(isCharts: Boolean): Boolean {
        Logger2.instance.debug("VideoPlayerHelper", "video player call resume")

        // Returns false when there is nothing to resume or the player is already playing.
        // Otherwise it returns true and sends command 4 only when isCharts is set.
        if (player == null || player!!.isPlaying) return false

        paused = false

        Logger2.instance.debug("VideoPlayerHelper", "video player call resume isPause = $paused")

        player!!.start()
        player!!.disableRender(false)
        if (isCharts) {
            eventListener?.dispatchCommand(4)
        }
        return true
    }

    /**
     * Acts only for video sources, so live sources are ignored. It leaves paused unchanged, so
     * PlayerInfoListener still sees the value from the last play, pause or resume.
     */
    fun togglePlayPause() {
        when (sourceType) {
            1 -> {
                if (player != null) {
                    if (player!!.isPlaying) {
                        player!!.pause()
                        player!!.disableRender(true)
                        eventListener?.dispatchCommand(5)
                    } else {
                        // A player that is neither playing nor paused is stopped before it is
                        // started again.
                        if (!player!!.isPaused) player!!.stop()
                        player!!.start()
                        player!!.disableRender(false)
                        eventListener?.dispatchCommand(4)
                    }
                } else {
                    play(true)
                }
            }
        }
    }

    fun pause(isCharts: Boolean): Boolean {
        Logger2.instance.debug("VideoPlayerHelper", "video player call pause")

        // Returns false when there is no player or it is already paused.
        if (player == null || player!!.isPaused) return false

        paused = true

        Logger2.instance.debug("VideoPlayerHelper", "video player call pause isPause = $paused")

        try {
            // Any exception from pause is swallowed, and rendering is still disabled afterwards.
            player!!.pause()
        } catch (e: Exception) {
        }
        player!!.disableRender(true)
        if (isCharts) {
            eventListener?.dispatchCommand(5)
        }
        return true
    }

    private fun startPlayback(isCharts: Boolean) {
        // On the first call, playback begins through prepareAsync inside createPlayer. Later calls
        // restart the player only if it is not already playing. Command 4 is sent in both cases
        // when isCharts is set.
        if (player == null) {
            createPlayer()
        } else if (!player!!.isPlaying) {
            player!!.start()
            player!!.disableRender(false)
        }

        if (isCharts) {
            eventListener?.dispatchCommand(4)
        }
    }

    private fun startLivePlayback(isCharts: Boolean) {
        // Past this check, any existing player is stopped and released, so each live start runs on
        // a new player.
        if (player != null && player!!.isPlaying) return

        player?.stop()
        player?.release()
        createPlayer()

        if (isCharts) {
            eventListener?.dispatchCommand(4)
        }
    }

    /**
     * Reads the duration in milliseconds from the media metadata. The retriever is released in
     * finally even when setDataSource or the parse throws, and those exceptions reach the caller.
     */
    fun getDuration(): Long {
        val retr = MediaMetadataRetriever()
        try {
            retr.setDataSource(dataSource, HashMap<String, String>())
            val s = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)//时长(毫秒)
            return s.toLong()
        } finally {
            retr.release()
        }
    }

    fun release() {
        // Rendering is stopped even when no player exists. The event listener and data source are
        // kept for the next play.
        playerView.stopRender()
        if (player != null) {
            player!!.stop()
            player!!.release()
            player = null
        }
    }
}
