/*
 * MediaPlayer's callbacks reach the SDK listeners with the fixed handle 1. The prepared flag
 * allows play, paused keeps a prepared video from starting itself, and stopped makes start prepare
 * again. progressTask reposts itself each second on the main looper until pause, stop, release,
 * completion or an error removes it.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.IOException;

/**
 * Stand-in for the video cloud SDK's player (com.qihoo.videocloud.QHVCPlayer: a renderer, not in the
 * tree, not served). It hands the video on to Android's MediaPlayer and draws into the surface of its
 * QHVCTextureView. As the app expects of the SDK, a prepared video starts playing by itself; while it
 * plays, the progress is reported once a second. Live streams are played like any other source.
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced {
    /** The info code the app reads as: the first frame is shown. */
    private static final int INFO_RENDER_START = 2012;

    private static final int HANDLE = 1;
    private static final long PROGRESS_INTERVAL = 1000;

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (progressListener != null && prepared) {
                progressListener.onProgressChange(HANDLE, player.getDuration() / 1000, player.getCurrentPosition() / 1000);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private Surface surface;
    private boolean prepared;
    private boolean paused;
    private boolean stopped;
    private boolean mute;
    private boolean renderDisabled;

    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnInfoListener infoListener;
    private OnVideoSizeChangedListener sizeListener;
    private onProgressChangeListener progressListener;
    private OnBufferingEventListener bufferingListener;

    public QHVCPlayer(Context context) {
        player.setOnPreparedListener(mp -> {
            prepared = true;
            stopped = false;
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
            if (!paused) {
                start();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            handler.removeCallbacks(progressTask);
            // A false return, as when no error listener is set, makes MediaPlayer call its
            // completion listener next, so onCompletion follows the error.
            return errorListener != null && errorListener.onError(what, extra, what);
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTask);
            if (completionListener != null) {
                completionListener.onCompletion(HANDLE);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && bufferingListener != null) {
                bufferingListener.onBufferingStart(HANDLE);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && bufferingListener != null) {
                bufferingListener.onBufferingStop(HANDLE);
            } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && infoListener != null) {
                infoListener.onInfo(HANDLE, INFO_RENDER_START, extra);
            }
            return true;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (bufferingListener != null) {
                bufferingListener.onBufferingProgress(HANDLE, percent);
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (sizeListener != null) {
                sizeListener.onVideoSizeChanged(HANDLE, width, height);
            }
        });
    }

    @Override
    public void setDisplay(QHVCTextureView view) {
        view.setPlayer(this);
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        player.setSurface(renderDisabled ? null : surface);
    }

    @Override
    public void disableRender(boolean disable) {
        renderDisabled = disable;
        player.setSurface(disable ? null : surface);
    }

    @Override
    public void setDataSource(int sourceType, String url, String channelId) {
        try {
            player.setDataSource(url);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            if (errorListener != null) {
                errorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, MediaPlayer.MEDIA_ERROR_UNKNOWN);
            }
        }
    }

    @Override
    public void prepareAsync() {
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            if (errorListener != null) {
                errorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, MediaPlayer.MEDIA_ERROR_UNKNOWN);
            }
        }
    }

    /** Plays on; a stopped player is prepared again first and starts once it is. */
    @Override
    public void start() {
        paused = false;
        if (stopped) {
            // MediaPlayer must be prepared again after stop; the prepared callback then starts it,
            // since paused was just cleared.
            prepareAsync();
        } else if (prepared) {
            player.start();
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    @Override
    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        paused = true;
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void stop() {
        if (prepared) {
            player.stop();
            prepared = false;
            stopped = true;
        }
        paused = false;
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void release() {
        handler.removeCallbacks(progressTask);
        prepared = false;
        player.release();
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    @Override
    public void setMute(boolean mute) {
        this.mute = mute;
        float volume = mute ? 0f : 1f;
        player.setVolume(volume, volume);
    }

    @Override
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public void seekTo(int millis, boolean accurate) {
        if (prepared) {
            // accurate is ignored: MediaPlayer.seekTo(int) lands on a sync frame at or before
            // millis.
            player.seekTo(millis);
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    @Override
    public void setOnProgressChangeListener(onProgressChangeListener listener) {
        progressListener = listener;
    }

    @Override
    public void setOnBufferingEventListener(OnBufferingEventListener listener) {
        bufferingListener = listener;
    }
}
