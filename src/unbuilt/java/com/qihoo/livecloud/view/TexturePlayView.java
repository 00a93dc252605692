/*
 * A TextureView that hands its SurfaceTexture to an ILiveCloudPlayer and transforms itself to fit
 * the video's aspect ratio. The surface callbacks keep the current texture in DisplayCtrl and
 * forward it to the player through setSurface, with a tag such as "new", "destroy", "pause",
 * "resume" or "query", but only between on_play and on_stop and once a player is set.
 * setVideoRatio and view size changes recompute a matrix that letterboxes, crops or stretches the
 * content. render_proc answers numeric requests: 1 re-sends the stored texture, and 2 unpacks and
 * logs a width and height.
 */
package com.qihoo.livecloud.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qihoo.livecloud.ILiveCloudPlayer;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.utils.PlayerLogger;

public class TexturePlayView extends TextureView implements ILiveCloudDisplay, TextureView.SurfaceTextureListener{
    private static final String TAG = "TexturePlayView";

    public static int RENDER_MODE_IN = 0;   // 适应显示区域，效果为保留完整画面显示部分区域，需要等比例缩放
    public static int RENDER_MODE_OUT = 1;  // 显示区域填充，效果为全屏显示，画面显示不全，画面剪切显示，需要等比例缩放
    public static int RENDER_MODE_FULL = 2; // 拉伸显示，效果为画面基本铺满显示区域，画面被拉伸显示

    /**
     * Only stored and logged; the texture is passed through mLiveCloudPlayer, not through this id.
     */
    private long playerId = 0;
    private DisplayCtrl m_dis_ctrl = null;
    /**
     * Gates all forwarding in setSurface; set by on_play and cleared by on_stop.
     */
    private boolean m_is_play = false;

    private ILiveCloudPlayer mLiveCloudPlayer;


    private float mVideoRatio = 0f;							// 存储渲染区域比例
    private int   mVideoRendMode = 0;						// 校准后的画面显示模式

    public TexturePlayView(Context context) {
        super(context);
        initialize();
    }

    public TexturePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        m_dis_ctrl = new DisplayCtrl();
        setSurfaceTextureListener(this);
    }

    /**
     * Drops the call when not playing or when no player is set, so a texture that appears before
     * on_play reaches the player only through a later resume or query.
     */
    private void setSurface(String flag,SurfaceTexture texture){
        PlayerLogger.i(TAG, "setSurface texture=" + texture + " m_is_play="+m_is_play + " playerId=" + playerId);
        if(m_is_play) {
            if(mLiveCloudPlayer != null){
                this.mLiveCloudPlayer.setSurface(flag,texture);
            }
        }
    }

    /**
     * Mode IN on a 1080x1920 view at ratio 16/9: 1080 <= 3413, so height = 1080/1.778 + 0.5 gives
     * 608, top = 656, and the image is letterboxed. Mode OUT on the same view gives width 3413,
     * left = -1166, and the sides are cropped. Any other mode keeps the full view size, which
     * stretches the image. A ratio of 0 leaves the current transform unchanged.
     */
    private void updateTransform(){
        if(mVideoRatio == 0f)
            return;
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        //映射视图转换矩形
        RectF targetRect = new RectF(0, 0, viewWidth, viewHeight);

        //通过渲染模式和设定宽高比，确保view区域显示
        //计算黑边
        int width = viewWidth, height = viewHeight;
        if (mVideoRendMode == RENDER_MODE_IN) {
            if (viewWidth <= mVideoRatio * viewHeight) { //等比例适配，去掉上下
                height = (int) (viewWidth / mVideoRatio + 0.5);
            } else { //等比例适配，去掉左右
                width = (int) (viewHeight * mVideoRatio + 0.5);
            }
        } else if (mVideoRendMode == RENDER_MODE_OUT) {
            if (viewWidth >= mVideoRatio * viewHeight) { //等比例适配，去掉上下
                height = (int) (viewWidth / mVideoRatio + 0.5);
            } else { //等比例适配，去掉左右
                width = (int) (viewHeight * mVideoRatio + 0.5);
            }
        }
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        RectF mapRect = new RectF(left, top, left + width, top + height);
        PlayerLogger.d(TAG, "TextureView updateTransform "
                + " left " + mapRect.left
                + " top " + mapRect.top
                + " right " + mapRect.right
                + " bottom " + mapRect.bottom);

        //转换上述计算的矩形和TextureView自身的矩阵
        Matrix mat = new Matrix();
        // FILL scales the full view rectangle onto mapRect, so content is scaled by mapRect's size
        // over the view size and centered by the offsets.
        mat.setRectToRect(targetRect, mapRect, Matrix.ScaleToFit.FILL);

        //对TextureView进行变换
        setTransform(mat);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        PlayerLogger.d(TAG, "TextureView onSizeChanged "
                + " width " + w
                + " height " + h);

        updateTransform();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        PlayerLogger.d(TAG, "onSurfaceTextureAvailable width="+width + " height="+height);
        m_dis_ctrl.setSurfaceTexture(surface);
        setSurface("new",m_dis_ctrl.getSurfaceTexture());
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        PlayerLogger.d(TAG, "onSurfaceTextureDestroyed");
        // Clearing the texture first means a later query finds null and sends nothing, and the
        // player receives "destroy" with null.
        m_dis_ctrl.setSurfaceTexture(null);
        setSurface("destroy",m_dis_ctrl.getSurfaceTexture());
        // Returning true lets TextureView release the SurfaceTexture once this callback returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void on_play() {
        m_is_play = true;
        PlayerLogger.i(TAG, "on_play");
    }

    public void on_stop() {
        m_is_play = false;
        PlayerLogger.i(TAG, "on_stop");
    }

    public void pauseSurface(){
        PlayerLogger.i(TAG, "pauseSurface");
        // Sends null to the player but keeps the texture in DisplayCtrl, so resumeSurface can hand
        // the same texture back.
        setSurface("pause",null);
    }

    /**
     * args2 packs the width in bits 16 to 31 and the height in the low 16 bits: 0x050002D0 gives
     * 1280 by 720, which is only logged.
     */
    public void render_proc(long args1, long args2)
    {
        if(args1 == 1) {
            PlayerLogger.d(TAG, "surface DEVICE_RENDER_QUERY_SURFACE");
            SurfaceTexture surfaceTexture = m_dis_ctrl.getSurfaceTexture();
            if(surfaceTexture != null) {
                setSurface("query",surfaceTexture);
            }
        }else if(args1 == 2) {
            int cur_width = (int)((args2>>16)&0xffff);
            int cur_height = (int)(((args2)&0xffff));
            PlayerLogger.d(TAG, "surface change "+args2 + " width "+cur_width + " height " + cur_height);
        }
    }

    public void resumeSurface(){
        PlayerLogger.i(TAG, "resumeSurface");
        setSurface("resume",m_dis_ctrl.getSurfaceTexture());
    }

    @Override
    public void setHandle(long playerId) {
        PlayerLogger.i(TAG, "setPlayerId playerId=" + playerId);
        this.playerId = playerId;
    }

    @Override
    public void startRender() {
        PlayerLogger.d(TAG, "startRender");
    }

    @Override
    public void stopRender() {
        PlayerLogger.d(TAG, "stopRender");
    }

    public void setLiveCloudPlayer(ILiveCloudPlayer player){
        this.mLiveCloudPlayer = player;
    }

    /**
     * mode is one of the RENDER_MODE_* values, and videoRatio is width divided by height; applied
     * at once and again on each size change.
     */
    public void setVideoRatio(int mode, float videoRatio) {
        mVideoRatio = videoRatio;
        mVideoRendMode = mode;
        updateTransform();
    }

    /**
     * Holds the texture from the latest available or destroyed callback, so pause, resume and
     * query can reuse it.
     */
    class DisplayCtrl{
        private SurfaceTexture m_surfaceTexture = null;//引用外部View的surfacetexture
        public DisplayCtrl(){

        }

        public SurfaceTexture getSurfaceTexture() {
            return m_surfaceTexture;
        }

        public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
            m_surfaceTexture = null;
            this.m_surfaceTexture = surfaceTexture;

        }
    }
}
