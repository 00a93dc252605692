/*
 * Draws frames from a GLSurfaceView.Renderer into this TextureView's SurfaceTexture on a private
 * render thread that owns its own EGL display, context and window surface. When the texture
 * becomes available, startThread records the surface and size and starts a RenderThread, which
 * waits while any render thread is still stopping, sets up EGL, then loops calling the renderer
 * and swapping buffers at roughly the target frame rate. setRenderer and size changes only raise
 * flags, which the loop consumes so that renderer callbacks run on the GL thread. When the texture
 * is destroyed, stopThread clears the running flag, and a shared single-thread executor joins the
 * old thread while a static stopping flag is held.
 */
package com.qihoo.livecloud.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class GLBaseTextureView extends TextureView implements TextureView.SurfaceTextureListener  {

    private static final String TAG = "GLBaseTextureView";
    /**
     * Converted to a frame duration in startThread: (1/60)*1000 = 16.67, truncated to 16 ms.
     */
    private static final int TARGET_FRAME_RATE = 60;
    /**
     * Value for EGL_RENDERABLE_TYPE in the config spec; EGL10 has no constant for an ES 2
     * renderable config.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;
    /**
     * Context attribute key; paired with 2 in initGL so that eglCreateContext returns an OpenGL ES
     * 2 context.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * Static, so it is shared by every instance; being single-threaded, it runs the join tasks
     * from all views one at a time.
     */
    private static ExecutorService stoppingThread = Executors.newSingleThreadExecutor();

    /**
     * Read by the render loop and by the stopping executor; a render thread exits as soon as this
     * no longer refers to it.
     */
    private volatile RenderThread thread;
    private SurfaceTexture mSurface;
    private EGL10 mEgl;
    private EGLDisplay mEglDisplay;
    private EGLSurface mEglSurface;
    private EGLContext mEglContext;
    private GL10 mGl;
    private EGLConfig eglConfig;
    private GLSurfaceView.Renderer mRenderer;
    private int targetFps;
    /**
     * Set by startThread and setRenderer, and cleared by the render loop after it calls
     * onSurfaceCreated and onSurfaceChanged.
     */
    private boolean rendererChanged;
    /**
     * Set from the size-changed callback and cleared by the render loop before it forwards the
     * stored size to the renderer.
     */
    private boolean sizeChanged;
    private int surfaceWidth;
    private int surfaceHeight;
    private int targetFrameDurationMillis;
    /**
     * Static, so a stop in progress in any view makes a new render thread in any view wait until
     * the old thread has been joined.
     */
    private static AtomicBoolean isRenderThreadStopping = new AtomicBoolean(false);
    /**
     * Set true when a RenderThread starts and false by stopThread; the draw loop runs only while
     * it is true.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private AtomicBoolean paused = new AtomicBoolean(false);
    private ILiveCloudDisplay mILiveCloudDisplay;

    public GLBaseTextureView(Context context) {
        super(context);
        rendererChanged = false;
        initialize();
    }

    public GLBaseTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rendererChanged = false;
        initialize();
    }

    public GLBaseTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rendererChanged = false;
        initialize();
    }

    /**
     * Makes this view's context and surface current on the calling thread, but only when either
     * one differs from what is already bound, which avoids a make-current call on every frame.
     * Failure throws.
     */
    private void checkCurrent() {
        if (!mEglContext.equals(mEgl.eglGetCurrentContext()) || !mEglSurface.equals(mEgl.eglGetCurrentSurface(EGL10.EGL_DRAW))) {
            checkEglError();
            if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
                throw new RuntimeException("eglMakeCurrent failed " + GLUtils.getEGLErrorString(mEgl.eglGetError()));
            }
            checkEglError();
        }
    }

    private void checkEglError() {
        int error = mEgl.eglGetError();
        if (error != EGL10.EGL_SUCCESS) {
            PlayerLogger.e(TAG, "EGL error = 0x" + Integer.toHexString(error));
        }
    }

    private void checkGlError() {
        int error = mGl.glGetError();
        if (error != GL10.GL_NO_ERROR) {
            PlayerLogger.e(TAG, "EGL error = 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Synchronized with setRenderer and initializeRenderer, so a renderer swap waits until the
     * current frame is drawn. A failed swap is only logged, and the loop keeps going.
     */
    private synchronized void drawSingleFrame() {
        checkCurrent();
        if (mRenderer != null) {
            mRenderer.onDrawFrame(mGl);
        }
        checkGlError();
        boolean swap = mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
        if (!swap) {
            PlayerLogger.d(TAG, "cannot swap buffers!");
        }
    }

    /**
     * Must run on the render thread, because eglMakeCurrent binds the context to the calling
     * thread. It requests an RGBA 8888 config with no depth or stencil and an ES 2 context.
     * EGL_BAD_NATIVE_WINDOW from window-surface creation is logged and returns early; every other
     * failure throws.
     */
    private void initGL() {
        mEgl = (EGL10) EGLContext.getEGL();
        mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed " + GLUtils.getEGLErrorString(mEgl.eglGetError()));
        }
        int versions[] = new int[2];
        if (!mEgl.eglInitialize(mEglDisplay, versions)) {
            throw new RuntimeException("eglInitialize failed " + GLUtils.getEGLErrorString(mEgl.eglGetError()));
        }
        int configsCount[] = new int[1];
        EGLConfig configs[] = new EGLConfig[1];
        int configSpec[] = new int[]{
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
        };
        eglConfig = null;
        // Asks for at most one matching config; a count of zero leaves eglConfig null, which the
        // next check turns into an exception.
        if (!mEgl.eglChooseConfig(mEglDisplay, configSpec, configs, 1, configsCount)) {
            throw new IllegalArgumentException("eglChooseConfig failed " + GLUtils.getEGLErrorString(mEgl.eglGetError()));
        } else if (configsCount[0] > 0) {
            eglConfig = configs[0];
        }
        if (eglConfig == null) {
            throw new RuntimeException("eglConfig not initialized");
        }
        int attributes[] = new int[]{
                EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        };
        mEglContext = mEgl.eglCreateContext(mEglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attributes);
        checkEglError();
        mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, eglConfig, mSurface, null);
        if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE) {
            int error = mEgl.eglGetError();
            if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
                PlayerLogger.e(TAG, "eglCreateWindowSurface returned EGL10.EGL_BAD_NATIVE_WINDOW");
                return;
            }
            throw new RuntimeException("eglCreateWindowSurface failed " + GLUtils.getEGLErrorString(error));
        }
        checkEglError();
        if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            throw new RuntimeException("eglMakeCurrent failed " + GLUtils.getEGLErrorString(mEgl.eglGetError()));
        }
        checkEglError();
        mGl = (GL10) mEglContext.getGL();
        checkEglError();
    }

    private void initialize() {
        targetFps = TARGET_FRAME_RATE;
        setSurfaceTextureListener(this);

    }

    /**
     * Does nothing until the render thread has set isRunning. rendererChanged stays true until
     * then, so a renderer set before the thread starts is still initialized once the loop begins.
     */
    private synchronized void initializeRenderer(GLSurfaceView.Renderer renderer) {
        if (renderer != null && isRunning.get()) {
            renderer.onSurfaceCreated(mGl, eglConfig);
            renderer.onSurfaceChanged(mGl, surfaceWidth, surfaceHeight);
        }
    }

    private boolean shouldSleep() {
        return isPaused() || mRenderer == null;
    }

    public boolean isPaused() {
        return paused.get();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        PlayerLogger.d(TAG, "onSurfaceTextureAvailable");
        startThread(surfaceTexture, width, height, targetFps);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        PlayerLogger.d(TAG, "onSurfaceTextureDestroyed");
        stopThread();
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        PlayerLogger.d(TAG, "onSurfaceTextureSizeChanged");
        setDimensions(width, height);
        if (mRenderer != null) {
            // The render thread passes the new size on, with its GL context current.
            sizeChanged = true;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    public void setDimensions(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void setPaused(boolean paused) {
        this.paused.set(paused);
    }

    /**
     * Only stores the renderer; its onSurfaceCreated and onSurfaceChanged run on the render thread
     * at the next loop pass.
     */
    public synchronized void setRenderer(GLSurfaceView.Renderer renderer) {
        PlayerLogger.d(TAG, "setRenderer");
        mRenderer = renderer;
        rendererChanged = true;
    }

    /**
     * Fields are written before thread.start(), so the new thread sees them. thread is assigned
     * first, so the loop's thread == this check passes. Example: 60 fps gives 16 ms per frame.
     */
    public void startThread(SurfaceTexture surfacetexture, int width, int height, float targetFps) {
        PlayerLogger.d(TAG, "startThread");
        thread = new RenderThread();
        mSurface = surfacetexture;
        setDimensions(width, height);
        targetFrameDurationMillis = (int) ((1f / targetFps) * 1000f);
        rendererChanged = true;
        thread.start();
    }

    /**
     * Returns at once. The join runs on the shared executor, so the UI thread never blocks waiting
     * for EGL teardown.
     */
    public void stopThread() {
        PlayerLogger.d(TAG, "stopThread");
        if (thread != null) {
            final RenderThread stopping = thread;
            isRunning.set(false);
            isRenderThreadStopping.set(true);
            stoppingThread.execute(new Runnable() {
                @Override
                public void run() {
                    if (thread != null) {
                        try {
                            // Waits until the old thread has left its loop and destroyed its EGL
                            // surface and context.
                            stopping.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The thread reference and the stopping flag are cleared only after the
                        // old thread has fully exited; a thread started since keeps its reference.
                        if (thread == stopping) {
                            thread = null;
                        }
                        isRenderThreadStopping.set(false);
                    }
                }
            });
        }
    }

    /**
     * Runs setup, drawing and teardown all on one thread, because the EGL context is current only
     * on the thread that made it current.
     */
    private class RenderThread extends Thread {

        @Override
        public void run() {
            isRunning.set(true);
            // 等待上一个渲染线程结束
            while (isRenderThreadStopping.get() && isRunning.get()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            initGL();              //渲染线程内部初始化
            checkGlError();

            // 循环刷帧
            while (isRunning.get() && thread == this) {
                if (mRenderer != null && !shouldSleep()) {
                    if (rendererChanged) {
                        initializeRenderer(mRenderer);
                        rendererChanged = false;
                    }
                    if (sizeChanged) {
                        sizeChanged = false;
                        mRenderer.onSurfaceChanged(mGl, surfaceWidth, surfaceHeight);
                    }
                    /** 进行刷图 */
                    long startTime = System.currentTimeMillis();
                    drawSingleFrame();
                    // Example with a 16 ms target: a 5 ms draw sleeps 11 ms, while a 12 ms draw
                    // gives 4 but sleeps the 10 ms minimum, so a frame never takes less than draw
                    // time plus 10 ms.
                    long deltaTime = System.currentTimeMillis() - startTime;
                    long delta = targetFrameDurationMillis - deltaTime;
                    try {
                        Thread.sleep(Math.max(10L, delta));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {        //停止渲染
                    try {
                        // Paused or no renderer: polls every 20 ms without drawing or swapping.
                        Thread.sleep(20);
                    } catch (Throwable t) {
                    }
                }
            }
            // 释放本线程的 EGL 资源
            mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
            mEgl.eglDestroyContext(mEglDisplay, mEglContext);
            mEgl.eglTerminate(mEglDisplay);
        }
    }

}
