package com.qihoo.videocloud.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.qihoo.videocloud.IQHVCPlayerAdvanced;

/**
 * Stand-in for the video cloud SDK's video view (com.qihoo.videocloud.view.QHVCTextureView: a renderer,
 * not in the tree, not served): an Android TextureView that hands its surface to the player while it
 * renders, and keeps the video's width-to-height ratio once it is known.
 */
public class QHVCTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private IQHVCPlayerAdvanced player;
    private Surface surface;
    private boolean rendering;
    private float videoRatio;

    public QHVCTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public QHVCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public IQHVCPlayerAdvanced getPlayer() {
        return player;
    }

    public void setPlayer(IQHVCPlayerAdvanced player) {
        this.player = player;
        handSurface();
    }

    /** A video starts: the view renders it. */
    public void onPlay() {
        rendering = true;
        handSurface();
    }

    /** render_proc(1, 0) renders again after a pause. */
    public void render_proc(int render, int flags) {
        rendering = render != 0;
        handSurface();
    }

    /** Keeps the last frame: the player stops drawing into the view. */
    public void pauseSurface() {
        rendering = false;
        handSurface();
    }

    public void stopRender() {
        rendering = false;
        handSurface();
        player = null;
    }

    public void setVideoRatio(float ratio) {
        videoRatio = ratio;
        requestLayout();
    }

    private void handSurface() {
        if (player != null) {
            player.setSurface(rendering ? surface : null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoRatio > 0 && !Float.isInfinite(videoRatio)) {
            int width = getMeasuredWidth();
            int height = Math.min((int) (width / videoRatio), getMeasuredHeight());
            setMeasuredDimension(Math.min(width, (int) (height * videoRatio)), height);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        handSurface();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surface = null;
        handSurface();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
