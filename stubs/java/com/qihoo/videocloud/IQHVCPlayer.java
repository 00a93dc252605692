package com.qihoo.videocloud;

import com.qihoo.videocloud.view.QHVCTextureView;

/**
 * Stand-in for the video cloud SDK's player interface (com.qihoo.videocloud.IQHVCPlayer: not in the
 * tree, not served): the members and listeners the app calls. A listener's first argument is the
 * player's handle, except onError's.
 */
public interface IQHVCPlayer {

    void setDisplay(QHVCTextureView view);

    /** sourceType 0 is a live stream, 1 a video on demand. */
    void setDataSource(int sourceType, String url, String channelId);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void release();

    boolean isPlaying();

    boolean isPaused();

    boolean isMute();

    void setMute(boolean mute);

    /** In milliseconds. */
    int getDuration();

    void seekTo(int millis, boolean accurate);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnProgressChangeListener(onProgressChangeListener listener);

    void setOnBufferingEventListener(OnBufferingEventListener listener);

    interface OnPreparedListener {
        void onPrepared();
    }

    /** what and extra as Android's MediaPlayer gives them; code is the player's error code. */
    interface OnErrorListener {
        boolean onError(int what, int extra, int code);
    }

    interface OnCompletionListener {
        void onCompletion(int handle);
    }

    interface OnInfoListener {
        void onInfo(int handle, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int handle, int width, int height);
    }

    /** total and progress in seconds. */
    interface onProgressChangeListener {
        void onProgressChange(int handle, int total, int progress);
    }

    interface OnBufferingEventListener {
        void onBufferingStart(int handle);

        void onBufferingStop(int handle);

        void onBufferingProgress(int handle, int percent);
    }
}
