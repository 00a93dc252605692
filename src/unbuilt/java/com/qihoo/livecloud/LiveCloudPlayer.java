/*
 * Drives a native playback controller for live and on-demand streams and turns its messages into
 * state changes and host callbacks. A caller sets a config and a data source, then calls
 * prepareAsync, which may first ask a scheduling service for the play URL; after onPrepared, start
 * opens a native handle by one of three paths, and setPlayerId applies every setting that was
 * requested before a handle existed. Native events arrive in onPlayerMsg, which moves the STATE_*
 * machine and forwards info, error, buffering and completion codes to OnLiveCloudCallback. A
 * one-second Timer reports on-demand progress and cache, and can trigger adaptive resolution
 * switching: ResolutionMgr opens a second controller, and a Runnable posted on the handler swaps
 * it in. Video reaches the native player either as a Surface wrapping the host's texture or
 * through an EGL helper, which hardware decoding and HD recording use.
 */
package com.qihoo.livecloud;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Surface;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.recorder.hc.QHVCRecorderSDK;
import com.qihoo.livecloud.resolution.PlayMonitor;
import com.qihoo.livecloud.resolution.ResolutionMgr;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.Version;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.TexturePlayView;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.QHVCQyCodec;
import com.qihoo.videocloud.model.MediaInformation;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 直播云内核使用的播放类
 */
public class LiveCloudPlayer implements ILiveCloudPlayer, PlayerCallback {
    /**
     * Returned by getVersion and reported as the SDK version in every stats session this class
     * starts.
     */
    private static final String VERSION = "2.3.0.20021901";
    private static final String TAG = "LiveCloudPlayer";
    /**
     * Message code EventHandler uses to poll the audio level; while a listener and a positive
     * period are set, each message re-posts itself after mOnAudioVolumePeriod ms.
     */
    private static final int MSG_PLAYER_AUDIO_VOLUME_HEIGHT = 100;
    /**
     * 发生错误
     */
    private static final int STATE_ERROR = -1;
    /**
     * 未初始化
     */
    private static final int STATE_UNINIT = 0;
    /**
     * 空闲状态
     */
    private static final int STATE_IDLE = 1;
    /**
     * 缓冲状态
     */
    private static final int STATE_PREPARING = 2;
    /**
     * 播放状态
     */
    private static final int STATE_PLAYING = 3;
    /**
     * 暂停状态
     */
    private static final int STATE_PAUSED = 4;
    /**
     * 停止状态
     */
    private static final int STATE_STOP = 5;
    /**
     * 播放完毕
     */
    private static final int STATE_COMPLETED = 6;
    /**
     * h265播放失败后重放的会话后缀
     */
    public static final String SESSION_ID_SUFFIX_HEVC_FAILED = "__hevc_failed";
    public static final String SESSION_ID_SUFFIX_SWITCH = "__switch";

    /**
     * Host receiver for prepared, error, info, progress, buffering and completion events; most
     * paths check it for null and drop the event when it is unset.
     */
    private OnLiveCloudCallback mCallback;
    /**
     * On the main looper when built on the main thread; otherwise it is assigned later on a
     * private looper thread, so it can still be null just after construction.
     */
    private EventHandler mHandler;
    private Context mContext;
    /**
     * Holds one of the STATE_* values; start, the timer and onPlayerMsg branch on it, and
     * setCurState logs each change.
     */
    private int mCurrentState = STATE_UNINIT;
    private boolean mScreenOnWhilePlaying = false;
    private PowerManager.WakeLock mWakeLock = null;
    //是否正在Cache
    private boolean mBufferingUpdate = false;
    /**
     * Volatile because the timer thread, native callbacks, the handler and the close thread all
     * read it; a resolution switch replaces it and release sets it to null.
     */
    private volatile PlayerControl mPlayerControl;
    /**
     * Every display passed to setDisplay; find compares by identity, so the same object is never
     * added twice.
     */
    private LinkedList<ILiveCloudDisplay> mDisplayList = null;
    private ILiveCloudDisplay mCurrentDisplay;
    /**
     * Set when a display is present but no native handle is, so that the next setPlayerId hands
     * the new handle to mCurrentDisplay; stop sets it again for the next play.
     */
    private boolean firstSetDisplay = false;
    /**
     * Native handle of the player in use; 0 means none is open. onPlayerMsg ignores messages whose
     * handle differs from it.
     */
    private long mPlayerId = 0;
    /**
     * Whether startRender has been called for the current play; setDisplay uses it to start
     * rendering right away on a newly chosen display.
     */
    private boolean mFirstFrame = false;
    private boolean mMute = false;
    /**
     * True when a mute change came in before a handle existed; setPlayerId or the first audio or
     * video ready message applies mMute and clears it.
     */
    private boolean mUpdateMute = false;
    /**
     * 10 means software decoding and 11 hardware, matching what getDecoderMode returns; setUseHw
     * only asks for hardware when this is 11.
     */
    private int mDecodeMode = 10;
    /**
     * Delay in seconds handed to the scheduling request in doPrepare.
     */
    private int mDelaySecond = 0;

    //在点播过程中，有可能格式不支持，拖动的时候会弹出错误
    private boolean mFormatNotSupport = false;

    /**
     * Scheduling server URL; doPrepare replaces it with a second default unless
     * test_setSchedulingUrl set it or the channel id contains a fixed marker.
     */
    private String mUrl = "http://g2.live.example/";
    private String mPlayUrl;
    /**
     * Protocol reported by scheduling; start opens through openLivePlayer only when it is 2.
     * prepareAsync sets 8 when no scheduling is needed, which leads to the VOD or live open paths.
     */
    private int mReturnProto = 8;
    private int mType = 0;

    /**
     * Protocol sent in the scheduling request; test_setProto keeps it within 1 to 7.
     */
    private int mProto = 1;

    private PlayerSettings mPlayerSettings = null;
    private boolean mSetScheduleUrl = false;
    /**
     * mInBackground is the last requested background state; mSetInBackground marks that it still
     * has to reach a native handle.
     */
    private boolean mInBackground = false;
    private boolean mSetInBackground = false;

    /**
     * 直播内部调度返回 0 h264, 1 h265
     */
    private int mIsHevc = 0;
    /**
     * True while a playback is being retried after HEVC failure; it makes a successful scheduling
     * call start(0) directly instead of onPrepared. stop clears it.
     */
    private boolean mFailedHevcplayback = false;

    /**
     * Pending group join; addToGroup sets it when no controller exists and setPlayerId performs
     * it.
     */
    private boolean mAddToGroup = false;
    private int mGroup = 0;

    /**
     * Last seek target; replayStatusUpdate reports onSeekComplete at the end of buffering only
     * when it is above 0.
     */
    private int mSeekTo = 0;

    /**
     * Set by seekTo and cleared when buffering after a seek ends; while true the timer starts no
     * adaptive switch and switchResolutionRunWrap refuses to commit.
     */
    private volatile boolean mIsSeeking = false;

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    /**
     * Audio level polling interval in ms; 0 stops re-posting.
     */
    private long mOnAudioVolumePeriod = 0;

    private OnAudioVolumeListener mOnAudioVolumeListener;

    //设置缓存路径
    private String mFilePath = null;
    /**
     * Pending setCacheFilePath arguments, applied by setPlayerId when mSetCacheFilePath is true.
     */
    private long mMaxCacheDuration = 0;
    private long mMaxCacheFileSize = 0;
    private boolean mSetCacheFilePath = false;

    //设置缓存策略
    private int mMode = 0;
    /**
     * mMode is the last play mode; mSetPlayMode marks it pending for the next handle.
     */
    private boolean mSetPlayMode = false;
    /**
     * Passed through cStreamType: "audio" gives 0, "video" 1, and anything else, including the
     * default "all", 2.
     */
    private String mStreamType = "all";

    /**
     * 1 selects the live paths and 2 the on-demand ones, as isLive and isVod test; it is set by
     * setDataSource.
     */
    private int mPlayType;

    /**
     * Applied to each new native handle when above 0; stop resets it to 0, so it must be set again
     * before every play.
     */
    private int previewDuration = 0; //预览时长
    /**
     * True after an audio-ready message with para1 0 starts playback without video; the next
     * video-ready message then only starts rendering and returns.
     */
    private volatile boolean onlyAudioPlay = false;
    private volatile boolean videoReadyMsgReceive = false;
    private volatile boolean audioReadyMsgReceive = false;

    /**
     * Ensures onCompletion fires once per play; start and seekTo reset it, and the timer skips
     * adaptive switching while it is set.
     */
    private volatile boolean isPlayComplete = false;

    /**
     * Surface currently given to the native player: either a wrapper of the host texture or the
     * texture the EGL helper created. stop and setSurface release it.
     */
    private Surface mSurfaceRead = null;
    /**
     * mSource holds the resolution URLs in switch order and mSourceRids their ids when given;
     * mSourceIndex is the one playing.
     */
    private String[] mSourceRids;
    private String[] mSource;
    private volatile int mSourceIndex;
    /**
     * Target index of a switch in progress; it is copied to mSourceIndex only when
     * switchResolutionRun commits.
     */
    private volatile int mSourceIndexCache;
    /**
     * mSurfaceTextCache is the texture mSurfaceRead wraps; mSurfaceTextureCheck is the last
     * argument to setSurface, used to skip repeated null calls.
     */
    private SurfaceTexture mSurfaceTextCache = null;
    private SurfaceTexture mSurfaceTextureCheck = null;
    /**
     * Once true, setSurface routes video through the EGL helper; hardware decoding or HD recording
     * sets it, and only release clears it.
     */
    private boolean mUseSwapSurface = false;

    private String mSessionId = "";
    /**
     * isResolutionAdapt enables timer-driven upward switches; mSwitchResolutionDoing runs from the
     * commit to the new player's first video-ready message.
     */
    private volatile boolean isResolutionAdapt = false;
    private volatile boolean mSwitchResolutionDoing = false;
    /**
     * Position captured at commit; getCurrentPosition returns it while mSwitchResolutionDoing is
     * set, so the host sees no jump during the swap.
     */
    private volatile int mSwitchResolutionDoingCachePosition = 0;
    private volatile SwitchResolutionListener switchResolutionListener;

    private boolean mUseHdRedord = false;
    /**
     * Sample aspect ratio from message -991; when both are positive, later size messages scale the
     * width by mSarNum / mSarDen.
     */
    private int mSarNum = 0;
    private int mSarDen = 0;

    /**
     * Pending half display mode; 0 means none requested.
     */
    private int mHalfDisplayer = 0;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * ResolutionMgr opens and tracks the second player with numeric statuses (0 idle, 5 opened, 6
     * running, 7 done, 8 stopping as used below); PlayMonitor collects stats and decides when to
     * switch.
     */
    ResolutionMgr mResolutionMgr;
    PlayMonitor mPlayMonitor;

    /**
     * Volatile because a switch replaces it with the second player's config and the timer and
     * callbacks read it from other threads.
     */
    private volatile LiveCloudConfig mLiveCloudConfig;
    /**
     * Created only by the rid-taking setDataSource overloads; when present, it supplies the
     * timer's cache duration.
     */
    private LocalServerHelper mLocalServerHelper;
    AudioInfo mAudioInfo;
    /**
     * Direct buffer the native AAC capture writes into; onMessage forwards it. Its size is 1024 *
     * 40 = 40960 bytes.
     */
    private ByteBuffer mAACByteBuffer = null;
    private int AAC_BUFFER_SIZE = 1024 * 40;

    /**
     * Recorder used for HD recording; startRecorder sets it and stopRecorder sets it back to null.
     */
    QHVCRecorderSDK mRecorderSDK;

    /**
     * EGL helper between the native player and the host texture on the swap path; setSurface
     * creates it and stop releases it.
     */
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;

    /**
     * mSurfaceX, mSurfaceY, mSurfaceWidth and mSurfaceHeight store the viewport so it can be
     * reapplied when setSurface creates the EGL helper.
     */
    private int mSurfaceX;

    private int mSurfaceY;

    private int mSurfaceWidth;

    private int mSurfaceHeight;

    /**
     * True from a successful startRecorder until stopRecorder; getRecordingState returns it.
     */
    private boolean isRecording;

    /**
     * Time of prepareAsync; reportPlayStart logs the time to the first rendered frame from it.
     */
    private long mStatBeginTick;

    public LiveCloudPlayer(Context context) {
        PlayerLogger.i(TAG, "LiveCloudPlayer init");

        //check aar&so version
        Version.check("2.0.3.0");

        // Keeps the application context, whose lifetime covers the player's, and hands it to the
        // native layer through PlayerControl.
        mContext = context.getApplicationContext();
        setAppContext(mContext);
        Stats.coreOpenLuaLib("");
        Stats.coreOpenUdxLib("");

        // Parses player settings from the cloud-control JSON; the result may be null, and later
        // checks then fall back to defaults such as software decoding and no HD recording.
        mPlayerSettings = PlayerSettings.fromJsonStr(CloudControlManager.getInstance().getConfigJson());
        if (null != mPlayerSettings) {
            PlayerLogger.i(TAG, "LiveCloudPlayer " + mPlayerSettings.toString());
        }

        // A handler is needed for posted work and for audio level polling; on a thread without the
        // main looper a dedicated thread is started whose loop runs until release quits it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mHandler = new EventHandler(Looper.getMainLooper());
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    // Assigned on the new thread, so the handler appears only after that thread
                    // starts; code below guards many uses with a null check.
                    mHandler = new EventHandler(Looper.myLooper());
                    Looper.loop();
                }
            }).start();
        }

        mPlayMonitor = new PlayMonitor();
        mResolutionMgr = new ResolutionMgr();
    }

    /**
     * Maps mStreamType for setStreamType: "audio" gives 0, "video" 1, anything else 2.
     */
    private int cStreamType() {
        if (mStreamType.equals("audio")) {
            return 0;
        } else if (mStreamType.equals("video")) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Asks the scheduling service for the play address of a live stream; the answer arrives later
     * in the callback, which either calls onPrepared or restarts an HEVC retry.
     */
    private void doPrepare(final int playType) {
        // Without a config there is nothing to schedule, so error 202 with detail 1002 is reported
        // and the state is left as it is.
        if (mLiveCloudConfig == null) {
            if (mCallback != null) {
                mCallback.onError(202, 1002L);
            }
            return;
        }
        if (!mSetScheduleUrl) {
            if (!mLiveCloudConfig.getCid().contains("huajiao")) {
                mUrl = "http://g.live.example/";
            }
        }

        // Sends sid, server URL, delay, protocol, sign, a preferred codec, a quality and the
        // stream type; the callback may run on another thread.
        Schedule.scheduleDoscheduling(mLiveCloudConfig.getSid(), mUrl, mDelaySecond, "0", null, mType, mProto, null, null, mLiveCloudConfig.getSign(), "h265", "sd", mStreamType, new ScheduleCallBack() {
            public void scheduleState(int arg1, int arg2, String sid, ServerAddrs serverAddrs) {
                PlayerLogger.i(TAG, "enent=" + arg1 + " sid=" + sid + " ServerAddrs: " + ((serverAddrs == null) ? "" : serverAddrs.toString()));
                // 4: 调度成功, 5: 调度失败
                if (arg1 == 4 && serverAddrs != null) {
                    PlayerLogger.d(TAG, serverAddrs.toString());
                    // Event 4 with addresses is success: the protocol, main address and HEVC flag
                    // are kept, the state becomes PREPARING, and the config records the resolved
                    // URL so a later switch or stats see it.
                    mReturnProto = serverAddrs.getProto();
                    mPlayUrl = serverAddrs.getMainAddr();
                    mIsHevc = serverAddrs.getIsH265();
                    setCurState(STATE_PREPARING);
                    if (mLiveCloudConfig != null) {
                        mLiveCloudConfig.setUrl(mPlayUrl);
                    }
                    // During an HEVC retry the host already prepared once, so playback is
                    // restarted directly; otherwise the host is told it can call start.
                    if (mFailedHevcplayback) {
                        start(0);
                    } else {
                        if (mCallback != null) {
                            mCallback.onPrepared();
                        }
                    }
                } else if (arg1 == 5) {
                    // Event 5 is failure; the state moves to ERROR and the same 202/1002 code as a
                    // missing config is reported.
                    setCurState(STATE_ERROR);
                    if (mCallback != null) {
                        mCallback.onError(202, 1002L);
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the exact object is in mDisplayList; a null or empty list gives false
     * without taking the lock.
     */
    private boolean find(ILiveCloudDisplay Display) {
        boolean bFind = false;
        if ((mDisplayList != null) && (mDisplayList.size() > 0)) {
            synchronized (mDisplayList) {
                for (ILiveCloudDisplay Dis : mDisplayList) {
                    if (Dis == Display) {
                        bFind = true;
                        break;
                    }
                }
            }
        }
        return bFind;
    }

    /**
     * 生成缩略图
     *
     * @param inputFile  输入文件名
     * @param outputFile 输出文件名
     * @param width      输出宽
     * @param height     输出高
     * @param time       时间点
     */
    public static int generateThumbnail(String inputFile, String outputFile, int width, int height, long time) {
        return PlayerControl.generateThumbnail(inputFile, outputFile, width, height, time);
    }

    public static String getNativeVersion() {
        return PlayerControl.getNativeVersion();
    }

    /**
     * Returns the native flag for the alternative HEVC decoder, or -1 when no handle or controller
     * exists.
     */
    private int getUseQy265dec() {
        if (mPlayerId != 0 && mPlayerControl != null) {
            return mPlayerControl.getUseQy265dec(mPlayerId);
        }
        return -1;
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Creates the controller once and reuses it across stop and start; the ids from the config are
     * copied on each call, and any exception is printed and swallowed.
     */
    private void initPlayerControl(int playType) {
        PlayerLogger.d(TAG, "initPlayerControl playType=" + playTypeStr(playType));
        try {
            if (mPlayerControl == null) {
                mPlayerControl = new PlayerControl();
            }
            if (mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setUid(mLiveCloudConfig.getUid());
            }
            if (mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setCid(mLiveCloudConfig.getCid());
            }
            if (mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setSN(mLiveCloudConfig.getSn());
            }
            if (mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setSid(mLiveCloudConfig.getSid());
            }
            if (mScreenOnWhilePlaying && (mWakeLock == null || !mWakeLock.isHeld())) {
                // A wake lock is acquired on init while screen-on is requested and none is held.
                // stop releases it.
                mWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Play Lock");
                mWakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the Timer and its task only if missing, so repeated calls from replay keep one task;
     * after unInitTimer both are null and a new pair is built.
     */
    private void initTimer() {
        if (mTimer == null) {
            PlayerLogger.d(TAG, "initTimer");
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // An error stops the periodic work from inside the task; the next replay
                    // creates a new timer.
                    if (mCurrentState == STATE_ERROR) {
                        PlayerLogger.d(TAG, "drop run");
                        unInitTimer();
                        return;
                    }
                    if (mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED) {
                        // Progress and cache are only reported for on-demand play, and not during
                        // a resolution swap, when positions would come from the new controller.
                        if (isVod() && !mSwitchResolutionDoing) {
                            //点播场景下 更新时间
                            long position = 0;
                            if (mPlayerControl != null && mCurrentState == STATE_PLAYING) {
                                synchronized (mPlayerControl) {
                                    if (mPlayerControl != null) {
                                        // Read under the controller's lock and rechecked because
                                        // release can null the field from another thread.
                                        position = mPlayerControl.getPosition();
                                    }
                                }
                                if (position != 0) {
                                    // The packed value holds the current position in the high 32
                                    // bits and the total in the low 32 bits; for (5000L << 32) |
                                    // 60000, pos is 5000 and total 60000.
                                    int pos = (int) (position >> 32);
                                    int total = (int) (position);
                                    if (mCallback != null) {
                                        if (total != 0) {
                                            PlayerLogger.v(TAG, "onProgressChange total : " + total + " pro : " + pos);
                                            mCallback.onProgressChange(total, pos);
                                            // Reaching the total ends the play: the state becomes
                                            // COMPLETED and onCompletion is sent once, guarded by
                                            // isPlayComplete.
                                            if (total == pos && !isPlayComplete) {
                                                isPlayComplete = true;
                                                setCurState(STATE_COMPLETED); // 点播结束状态
                                                PlayerLogger.d(TAG, "onCompletion");
                                                mCallback.onCompletion();
                                            }
                                        }
                                    }

                                    if (mPlayMonitor != null) {
                                        mPlayMonitor.stat(1, total, pos, null);
                                    }
                                }
                            }

                            //点播缓冲更新
                            if (mPlayerControl != null && mCallback != null) {
                                long duration = 0;
                                synchronized (mPlayerControl) {
                                    if (mPlayerControl != null) {
                                        // With a local server helper the cache is measured through
                                        // it, which itself falls back to the controller when it
                                        // returns 0 or less.
                                        if (mLocalServerHelper != null) {
                                            duration = mLocalServerHelper.getCacheDuration();
                                        } else {
                                            duration = mPlayerControl.getCacheDuration();
                                        }
                                    }
                                }

                                if (Logger.LOG_ENABLE) {
                                    Logger.i(TAG, "cache duration: " + duration);
                                }

                                // A negative duration means no value, so neither the host nor the
                                // monitor hears of it.
                                if (duration >= 0) {
                                    if (mCallback != null) {
                                        mCallback.onCacheDuration(duration);
                                    }

                                    if (mPlayMonitor != null) {
                                        mPlayMonitor.stat(0, (int) duration, 0, null);
                                    }
                                }
                            }
                        }
                    }

                    //多分辨率切换判断
                    if (isPlaying() &&
                            !mInBackground &&
                            !isPlayComplete &&
                            !mIsSeeking &&
                            isResolutionAdapt &&
                            mSource != null &&
                            (mSourceIndex + 1) < mSource.length &&
                            mResolutionMgr != null &&
                            mResolutionMgr.getSwitchStatus() == 0 &&
                            mPlayMonitor != null) {
                        // Adaptive switching only goes to the next index, and only while playing
                        // in the foreground, not seeking, not complete, and with the manager idle
                        // (status 0); the monitor makes the final decision.
                        if (mPlayMonitor.needSwitchResolution(mContext, true)) {
                            PlayerLogger.d(TAG, "need switch resolution");
                            if (mHandler != null) {
                                // Posted at the front so the switch starts on the handler thread
                                // before other queued work; mSourceIndex is read again when it
                                // runs.
                                mHandler.postAtFrontOfQueue(new Runnable() {
                                    @Override
                                    public void run() {
                                        switchResolutionImpl(mSourceIndex + 1, switchResolutionListener, true);
                                    }
                                });
                            }
                        }
                    }
                }
            };
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
        }
    }

    /**
     * 直播
     *
     * @return
     */
    private boolean isLive() {
        // Play type 1 is live.
        return mPlayType == 1;
    }

    /**
     * On-demand sources are played directly; a live source is scheduled only when Schedule says
     * its sn needs it, and never when the config or sn is missing.
     */
    private boolean isNeedSchedule() {
        if (isVod()) {
            return false;
        }
        boolean ret = false;
        if (mLiveCloudConfig != null && !TextUtils.isEmpty(mLiveCloudConfig.getSn())) {
            ret = Schedule.scheduleIsNecessary(mLiveCloudConfig.getSn());
            PlayerLogger.d(TAG, "need schedule=" + ret);
        }
        return ret;
    }

    /**
     * 点播
     *
     * @return
     */
    private boolean isVod() {
        // Play type 2 is on-demand.
        return mPlayType == 2;
    }

    private String playTypeStr(int playType) {
        return playType == 2 ?
                "VOD" : "LIVE";
    }

    /**
     * Clears and drops the list under its own lock; setDisplay builds a new one when needed.
     */
    private void releaseDisplayList() {
        if (mDisplayList != null) {
            synchronized (mDisplayList) {
                if (mDisplayList != null) {
                    mDisplayList.clear();
                    mDisplayList = null;
                }
            }
        }
    }

    /**
     * On-demand open: starts the progress timer, then opens the URL at seekto with the
     * accurate-seek flag.
     */
    private void replay(int seekto, boolean isAccurateSeek) {
        PlayerLogger.i(TAG, "replay=" + seekto);
        initTimer();
        try {
            if (mPlayerControl != null) {
                int weak = 1;
                // The returned handle is registered through setPlayerId before the callback is
                // attached, so deferred settings are applied first; a handle of 0 is still stored,
                // but playback is not started.
                long handle = mPlayerControl.openHls(mPlayUrl, weak, seekto, true, isAccurateSeek ? 1 : 0);
                setPlayerId(handle);
                if (mPlayerSettings != null) {
                    mPlayerControl.playerSetting(mPlayerSettings);
                }
                mPlayerControl.setCallback(this);

                if (handle != 0) {
                    if (previewDuration > 0) {
                        mPlayerControl.setPreviewDuration(handle, previewDuration);
                    }
                    mPlayerControl.startLive(null);
                }
                PlayerLogger.d(TAG, "open hls handle=" + handle + " seekto=" + seekto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles message -996: the first user 1 reports buffering start, later user 1 messages report
     * progress, and user 0 reports the end.
     */
    private void replayStatusUpdate(long para1, long para2, int user) {
        // user: 1 缓冲开始, 0 缓冲结束
        if (user == 1 && mBufferingUpdate) {
            int percent = 0;
            // Progress is para1 out of para2 as a percentage, capped at 100; para1 30 and para2
            // 120 give 25. A zero or negative value in either gives 0.
            if (para1 > 0 && para2 > 0) {
                percent = (int) (para1 * 100 / para2);
            }
            if (percent > 100) {
                percent = 100;
            }
            PlayerLogger.d(TAG, "onBufferingUpdate Buffer.PROGRESS. progress: " + percent);
            if (mCallback != null) {
                mCallback.onBufferingUpdate(2, percent);
            }
        } else if (user == 1) {
            // The flag is set even without a callback, so the next user 1 message is treated as
            // progress, not as another start.
            mBufferingUpdate = true;
            if (mCallback != null) {
                PlayerLogger.d(TAG, "onBufferingUpdate Buffer.START. ");
                if (mPlayMonitor != null) {
                    mPlayMonitor.stat(4, 0, 0, null);
                }
                mCallback.onBufferingUpdate(0, 0);
            }
        }

        // The end is reported only after a start was seen; a user 0 message without one is
        // ignored.
        if (user == 0 && mBufferingUpdate) {
            mBufferingUpdate = false;
            if (mCallback != null) {
                PlayerLogger.d(TAG, "onBufferingUpdate Buffer.STOP. position: " + getCurrentPosition());
                if (mPlayMonitor != null) {
                    mPlayMonitor.stat(4, 1, 0, null);
                }
                mCallback.onBufferingUpdate(1, 100);
                /**
                 * Note: 需要点播拖动回调缓冲完成通知，才去调用完成拖动通知方法
                 */
                if (mSeekTo > 0) {
                    // Seeks are reported complete only once buffering ends, which also re-enables
                    // adaptive switching.
                    mIsSeeking = false;
                    mCallback.onSeekComplete();
                }
            }
        }
    }

    /**
     * With the EGL helper, the play-start info waits until the helper has drawn a frame; the
     * helper's first-frame listener calls this again on the handler, so the report comes from
     * whichever call finds the frame available.
     */
    private void reportPlayStart() {
        if (mSurfaceTextureEGLSurface != null) {
            if (!mSurfaceTextureEGLSurface.isFirstFrameAvailable()) {
                PlayerLogger.d(TAG, "LiveCloudPlayer reportPlayStart wait");
                return;
            }
        }
        PlayerLogger.i(TAG, "first frame render time=" + (System.currentTimeMillis() - mStatBeginTick) + ", url=" + mPlayUrl);
        if (mCallback != null) {
            mCallback.onInfo(104, 101L);
        }
        PlayerLogger.d(TAG, "LiveCloudPlayer reportPlayStart mCallback.onInfo");
    }

    /**
     * Restarts a live play after HEVC failure under a new stats session whose sid gains the HEVC
     * suffix, e.g. "abc" becomes "abc__hevc_failed".
     */
    private void resumePlay() {
        if (mLiveCloudConfig == null) {
            return;
        }
        PlayerLogger.i(TAG, "resume play h264 mIsHevc=" + mIsHevc);
        mLiveCloudConfig.setSid(mLiveCloudConfig.getSid() + SESSION_ID_SUFFIX_HEVC_FAILED);
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("module", "player");
        properties.put("sdk_ver", LiveCloudPlayer.getVersion());
        properties.put("so_ver", LiveCloudPlayer.getNativeVersion());
        Stats.sessionStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(), mLiveCloudConfig.getCid(), mLiveCloudConfig.getNet(), mLiveCloudConfig.getSn(), properties);
        // The next handle must reach the display and rendering must start again, since stop
        // already cleared the previous handle.
        firstSetDisplay = true;
        mFirstFrame = false;
        mFailedHevcplayback = true;
        // Only an HEVC stream is rescheduled; the scheduling callback sees mFailedHevcplayback and
        // calls start(0).
        if (mIsHevc == 1) {
            doPrepare(1);
        }
    }

    /**
     * Live open by URL for protocols other than 2; info 112 is sent before the handle is checked,
     * so it is sent even when opening returned 0.
     */
    private void rtmpLive() {
        PlayerLogger.i(TAG, "rtmpLive");
        if (mPlayerControl != null) {

            long handle = mPlayerControl.openVideoUrl(mPlayUrl);
            PlayerLogger.d(TAG, "openVideoUrl handle : " + handle);

            if (mCallback != null) {
                mCallback.onInfo(112, 0L);
            }

            setPlayerId(handle);
            if (mPlayerSettings != null) {
                mPlayerControl.playerSetting(mPlayerSettings);
            }
            mPlayerControl.setCallback(this);
            if (handle != 0) {
                if (previewDuration > 0) {
                    mPlayerControl.setPreviewDuration(handle, previewDuration);
                }
                mPlayerControl.startLive(null);
            }
        }
    }

    private void setAppContext(Context context) {
        PlayerControl.setAppContext(context);
    }

    /**
     * Only stores and logs the state; isPlaying, isPaused and others call it with the current
     * state just to log it.
     */
    private void setCurState(int state) {
        mCurrentState = state;
        String curState;
        switch (mCurrentState) {
            case STATE_ERROR:
                curState = "ERROR";
                break;
            case STATE_IDLE:
                curState = "IDLE";
                break;
            case STATE_PREPARING:
                curState = "PREPARING";
                break;
            case STATE_PLAYING:
                curState = "PLAYING";
                break;
            case STATE_PAUSED:
                curState = "PAUSED";
                break;
            case STATE_STOP:
                curState = "STOP";
                break;
            case STATE_COMPLETED:
                curState = "COMPLETED";
                break;
            default:
                curState = "UNINIT";
                break;
        }
        PlayerLogger.d(TAG, "CurState=" + curState);
    }

    /**
     * Binds a new native handle and flushes every setting requested while none existed: mute,
     * decoder choices, stream type, display handle, background, half display, group, cache path
     * and play mode.
     */
    private void setPlayerId(long handle) {
        PlayerLogger.d(TAG, "setPlayerId handle=" + handle);
        if (mPlayerControl != null) {
            mPlayerControl.setPlayerId(handle);

            PlayerLogger.d(TAG, "setPlayerId mUpdateMute=" + mUpdateMute + " mMute=" + mMute);
            if (mUpdateMute) {
                mPlayerControl.setMute(mMute);
                mUpdateMute = false;
            }
        }

        setUseHw(mPlayerControl, mLiveCloudConfig);

        // Stored before the pending calls below, so setInBackground and the others see a handle
        // and apply directly instead of deferring again.
        mPlayerId = handle;

        setUseQy265dec(mPlayerControl, mPlayerId, false);

        mPlayerControl.setStreamType(cStreamType());

        // A display set before the handle existed gets it here; one set afterwards got it in
        // setDisplay.
        if (firstSetDisplay) {
            if (mCurrentDisplay != null) {
                mCurrentDisplay.setHandle(mPlayerId);
            }
            firstSetDisplay = false;
        }
        if (mSetInBackground) {
            mSetInBackground = false;
            setInBackground(mInBackground);
        }
        if (mHalfDisplayer != 0) {
            PlayerLogger.d(TAG, "setHalfDisplay mHalfDisplayer=" + mHalfDisplayer);
            mPlayerControl.setHalfDisplay(mHalfDisplayer);
        }
        if (mAddToGroup) {
            mAddToGroup = false;
            addToGroup(mGroup);
        }
        if (mSetCacheFilePath) {
            mSetCacheFilePath = false;
            mPlayerControl.setCacheFilePath(mFilePath, mMaxCacheDuration, mMaxCacheFileSize);
        }
        if (mSetPlayMode) {
            mSetPlayMode = false;
            mPlayerControl.setPlayMode(mMode);
        }
    }

    /**
     * Tells the controller whether to prefer hardware decoding: 1 when mDecodeMode is 11, else 0;
     * the package name is passed along and left empty if the lookup fails.
     */
    private void setUseHw(PlayerControl playerControl, LiveCloudConfig liveCloudConfig) {
        String packageName = "";
        try {
            packageName = mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PlayerLogger.d(TAG, "packageName=" + packageName);
        boolean b_hwdecode = mDecodeMode == 11;
        PlayerLogger.i(TAG, "LiveCloudPlayer, use decode: " + (b_hwdecode ? 1 : 0));
        if (playerControl != null) {
            if (liveCloudConfig != null) {
                Stats.notifyCommonStat(liveCloudConfig.getSid(), "decodemd", 402, 0, "b_hwdecode=" + (b_hwdecode ? 1 : 0));
            }
            playerControl.setUseHwDecoderPriority(b_hwdecode ? 1 : 0, 1, packageName);
        }
    }

    /**
     * Sends the alternative HEVC decoder flag for a handle; with firstSetting false the flag is 0,
     * and with true it is 1 only when settings enable it and the device supports it.
     */
    private void setUseQy265dec(PlayerControl playerControl, long playerId, boolean firstSetting) {
        if (playerId == 0 || playerControl == null) {
            return;
        }
        boolean qy265dec = false;
        if (firstSetting) {
            int playerSetting = 0;
            if (mPlayerSettings != null) {
                playerSetting = mPlayerSettings.getUse_qy265dec();
            }
            if (playerSetting != 0) {
                qy265dec = QHVCQyCodec.supportQy265dec(mContext);
            }
        }
        PlayerLogger.i(TAG, "setUseQy265dec playerId: " + playerId + " flags: " + (qy265dec ? 1 : 0));
        playerControl.setUseQy265dec(playerId, qy265dec ? 1 : 0);
    }

    /**
     * Records the target index and listener, then has ResolutionMgr open mSource[newSourceIndex]
     * as a second player at position holdRunableTime, with useTime as the expected lead time.
     */
    private void switchResolutionBegin(int newSourceIndex, final SwitchResolutionListener listener, int holdRunableTime, long useTime) {
        mSourceIndexCache = newSourceIndex;
        switchResolutionListener = listener;
        mResolutionMgr.switchResolution(mContext, this, mLiveCloudConfig, mSessionId, mPlayerSettings, newSourceIndex, mSource[newSourceIndex], holdRunableTime, new ResolutionMgr.OnSwitchListener() {
            @Override
            public void onError(int code, String msg) {
                switchResolutionRunError(code, msg);
            }

            @Override
            public void onPlayerOpened(long playerId, PlayerControl control, LiveCloudConfig liveCloudConfig, int holdRunableTime, String url) {
                // Status 5 marks the second player as opened and waiting; switchResolutionRunWrap
                // acts only in that status.
                if (mResolutionMgr != null) {
                    mResolutionMgr.updateStatus(5);
                }
                if (mHandler == null) {
                    switchResolutionRunError(-1, "");
                    return;
                }
                if (mPlayerControl == null) {
                    switchResolutionRunError(-1, "");
                    return;
                }
                if (isPaused()) {
                    String errMsg = "is paused";
                    switchResolutionStop(errMsg);
                    return;
                }
                if (isPlaying()) {
                    long fCurPos = getCurrentPosition();
                    // The commit is timed to when playback reaches the second player's start: at
                    // 12000 with the current position 9500 it runs after 2500 ms; a position
                    // already past it runs at once.
                    long waitRunableTime = holdRunableTime - fCurPos;
                    PlayerLogger.d(TAG, "second player pos: " + holdRunableTime + " current pos: " + fCurPos + " delay: " + waitRunableTime);
                    if (waitRunableTime > 0) {
                        mHandler.postDelayed(switchResolutionRunable, waitRunableTime);
                    } else {
                        mHandler.postDelayed(switchResolutionRunable, 0);
                    }
                } else {
                    switchResolutionRunError(-1, "");
                }
            }

            @Override
            public void openLiveTimeout(long playerId, PlayerControl control, LiveCloudConfig liveCloudConfig, String url) {
                // A timed-out open still commits right away; switchResolutionRun then restarts the
                // new controller from the prepare status it reports.
                if (mResolutionMgr != null) {
                    mResolutionMgr.updateStatus(5);
                }
                if (mHandler == null) {
                    switchResolutionRunError(-1, "");
                    return;
                }
                if (mPlayerControl == null) {
                    switchResolutionRunError(-1, "");
                    return;
                }
                if (isPaused()) {
                    String errMsg = "is paused";
                    switchResolutionStop(errMsg);
                    return;
                }
                if (isPlaying()) {
                    mHandler.postDelayed(switchResolutionRunable, 0);
                } else {
                    switchResolutionRunError(-1, "");
                }
            }
        }, isResolutionAdapt, useTime);
    }

    /**
     * Validates and starts a switch: playing, allowed by the monitor and no switch already
     * running, each failure going to listener.onError and returning.
     */
    private void switchResolutionImpl(int newSourceIndex, final SwitchResolutionListener listener, boolean adapt) {
        PlayerLogger.d(TAG, "switch resolution impl. index: " + newSourceIndex + " isAdapt: " + adapt);
        if (!isPlaying()) {
            String errMsg = "player not in playing...";
            PlayerLogger.d(TAG, "failed. " + errMsg);
            if (listener != null) {
                listener.onError(-1, errMsg);
            }
            return;
        }

        if (mPlayMonitor != null && !mPlayMonitor.needSwitchResolution(mContext, adapt)) {
            if (listener != null) {
                listener.onError(-1, "");
            }
            return;
        }

        if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
            String errMsg = "switch resolution doing...";
            PlayerLogger.d(TAG, "failed. " + errMsg);
            if (listener != null) {
                listener.onError(-1, errMsg);
            }
            return;
        }

        if (listener != null) {
            listener.onPrepare();
        }

        int fCurPos = getCurrentPosition();
        long cacheTime = 0;
        if (mPlayerControl != null) {
            cacheTime = mPlayerControl.getCacheDuration();
        }
        long[] timestamp = {0};
        // Stops caching on the current controller; timestamp[0] receives where the cached data
        // ends, which becomes the point the second player opens at.
        int ret = mPlayerControl.stopCache(timestamp, 1);
        PlayerLogger.d(TAG, "stop cache. ret: " + ret + " timestamp: " + timestamp[0]);

        long delay = cacheTime;
        if (adapt) { //多分辨率策略
            if (ret != 0) {
                if (listener != null) {
                    listener.onError(-2, "stop cache failed! " + ret);
                }
                if (mPlayMonitor != null) {
                    mPlayMonitor.resetStat();
                }
                return;
            }
            // Adaptive switches open at the cache end: position 10000 with timestamp 14000 gives a
            // 4000 ms delay and an open at 14000; an end before the position gives delay 0.
            if (timestamp[0] >= 0) {
                delay = timestamp[0] - fCurPos;
                if (delay < 0) {
                    delay = 0;
                }
                fCurPos = (int) timestamp[0];
            } else {
                // A negative timestamp gives no usable point, so the switch is forced, which skips
                // the drift check in switchResolutionRun.
                delay = 0;
                if (mResolutionMgr != null) {
                    mResolutionMgr.setForceSwitch(true);
                }
                fCurPos = getCurrentPosition();
            }
        } else if (cacheTime > 5000 + 1) {
            delay = 5000;
            fCurPos += delay;
        } else {
            delay = 0;
            if (mResolutionMgr != null) {
                mResolutionMgr.setForceSwitch(true);
            }
        }

        switchResolutionBegin(newSourceIndex, listener, fCurPos, delay);
    }

    /**
     * Commits a switch: replaces the controller, handle and config with the second player's,
     * restarts it by its prepare status, and closes the old controller on another thread.
     */
    private int switchResolutionRun(long playerId, PlayerControl control, LiveCloudConfig config, int position, String url, int ret) {
        Logger.i(TAG, "switch resolution run");
        if (mPlayerControl == null || playerId == 0 || control == null || config == null || url == null) {
            return -1;
        }

        if (!isPlaying()) {
            return -1;
        }

        int currentPos = getCurrentPosition();
        int diff = position - currentPos;
        Logger.e(TAG, "real switch. position: " + currentPos + " second player position: " + position + " diff: " + diff);
        if (mResolutionMgr != null) {
            if (!mResolutionMgr.isForceSwitch()) {
                // Unless forced, an adaptive switch is refused when the two players differ by more
                // than 2000 ms; 12000 against 9700 differs by 2300, so -1 is returned.
                if (isResolutionAdapt) {
                    if (Math.abs(diff) > 2000) {
                        return -1;
                    }
                }
            }
        }

        Logger.i(TAG, "switch resolution run. begin");
        boolean isMute = mMute;

        // Muting and pausing the old controller first avoids sound from both players during the
        // swap.
        mPlayerControl.setMute(true);
        mPlayerControl.pause(-1);

        boolean hasFrame = false;
        ILiveCloudDisplay display = mCurrentDisplay;
        // A TexturePlayView keeps its last frame while paused, which covers the gap until the new
        // controller renders.
        if (display instanceof TexturePlayView) {
            hasFrame = true;
        }
        if (hasFrame) {
            PlayerLogger.d(TAG, "TexturePlayView pause surface");
            ((TexturePlayView) display).pauseSurface();
        }

        if (mLiveCloudConfig != null) {
            Stats.sessionStop(mLiveCloudConfig.getSid());
        }

        final PlayerControl firstPlayerCtrl = mPlayerControl;
        // Captured before the swap so getCurrentPosition keeps returning it until the new
        // controller's video-ready message clears mSwitchResolutionDoing.
        mSwitchResolutionDoingCachePosition = currentPos;
        mSwitchResolutionDoing = true;
        mPlayerControl = control;
        // The callback is reset to this so the controller's native messages now reach onPlayerMsg,
        // which accepts them because mPlayerId is the new handle.
        mPlayerControl.setCallback(null);
        mPlayerId = playerId;
        mPlayerControl.setCallback(this);
        mLiveCloudConfig = config;
        if (display != null) {
            display.setHandle(mPlayerId);
        }
        // mPlayerId is now set, so setPlayMode applies mMode to the new controller at once.
        setPlayMode(mMode);
        mPlayUrl = mLiveCloudConfig.getSn();

        mPlayerControl.setMute(isMute);
        mMute = isMute;
        mUpdateMute = false;

        PlayerLogger.e(TAG, "switch resolution. prepare status: " + ret);
        // Prepare status 0 needs startLive and maps to NOT_OPEN; 1 and 2 resume through start(0),
        // which the PAUSED state routes to pause(0), and map to OPEN_LIVE_TIMEOUT and
        // VIDEO_IS_READY.
        if (ret == 0) {
            mPlayerControl.startLive(null);
            ret = SwitchResolutionRunRet.NOT_OPEN;
        } else if (ret == 1) {
            mCurrentState = STATE_PAUSED;
            start(0);
            ret = SwitchResolutionRunRet.OPEN_LIVE_TIMEOUT;
        } else if (ret == 2) {
            mCurrentState = STATE_PAUSED;
            start(0);
            ret = SwitchResolutionRunRet.VIDEO_IS_READY;
        } else {
            PlayerLogger.e(TAG, "switch resolution. not support prepare status!");
            ret = -1;
        }

        if (hasFrame) {
            PlayerLogger.d(TAG, "TexturePlayView resume surface");
            ((TexturePlayView) display).resumeSurface();
        }
        // The new controller gets the background state, since it never passed through setPlayerId.
        if (mInBackground) {
            mPlayerControl.setInBackground(mInBackground);
        }

        // The index is committed only now, after the new controller took over.
        mSourceIndex = mSourceIndexCache;

        if (mLocalServerHelper != null &&
                mSourceRids != null &&
                mSourceIndex >= 0 &&
                mSourceIndex < mSourceRids.length) {
            mLocalServerHelper.setDataSource(mSourceRids[mSourceIndex], mPlayUrl);
        }

        //最后处理第一个控制器
        PlayerLogger.d(TAG, "second player playing...");
        // The old controller is closed on its own thread so the handler thread does not wait for
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (firstPlayerCtrl != null) {
                    PlayerLogger.d(TAG, "release switch. first player close: " + firstPlayerCtrl);
                    firstPlayerCtrl.close(0);
                }
            }
        }).start();

        Logger.i(TAG, "switch resolution run. end");

        return ret;
    }

    /**
     * Ignored when no switch is running; otherwise the monitor records the failure and
     * switchResolutionStop tears the switch down.
     */
    private void switchResolutionRunError(int code, String arg2) {
        PlayerLogger.d(TAG, "switch resolution failed. " + code + " " + arg2);
        if (mResolutionMgr == null || mResolutionMgr.isUnStart()) {
            return;
        }
        if (mPlayMonitor != null) {
            mPlayMonitor.stat(3, -1, 0, null);
        }
        switchResolutionStop("errorCode: " + code + " " + arg2);
    }

    /**
     * Finishes a committed switch: moves the manager through status 7 back to its reset values and
     * notifies the listener according to how far the new controller got.
     */
    private void switchResolutionRunSuccess(int result, String data) {
        PlayerLogger.d(TAG, "switch resolution suc. idx:" + mSourceIndex + " url: " + mSource[mSourceIndex]);
        if (data == null || !data.equals(mSource[mSourceIndex])) {
            PlayerLogger.d(TAG, "switch resolution success. url not match!!!");
        }

        if (mResolutionMgr != null) {
            mResolutionMgr.updateStatus(7);
        }
        if (mResolutionMgr != null) {
            mResolutionMgr.resetValue();
        }

        // VIDEO_IS_READY ends the switch at once; the other two only report onStart, and onSuccess
        // comes later from the video-ready message in onPlayerMsg.
        if (result == SwitchResolutionRunRet.VIDEO_IS_READY) {
            mSwitchResolutionDoing = false;
            if (switchResolutionListener != null) {
                switchResolutionListener.onStart();
                switchResolutionListener.onSuccess(mSourceIndex, mSource[mSourceIndex]);
            }
        } else if ((SwitchResolutionRunRet.NOT_OPEN == result || SwitchResolutionRunRet.OPEN_LIVE_TIMEOUT == result)) {
            if (switchResolutionListener != null) {
                switchResolutionListener.onStart();
            }
        }

        if (mPlayMonitor != null) {
            mPlayMonitor.stat(3, 0, 0, null);
        }
    }

    /**
     * Runs from switchResolutionRunable; it acts only in status 5, so a late or duplicate post
     * does nothing.
     */
    private void switchResolutionRunWrap() {
        PlayerLogger.d(TAG, "multi resolution adapt check.");
        if (mPlayerControl == null || mResolutionMgr == null || mResolutionMgr.getSwitchStatus() != 5) {
            Logger.e(TAG, "switch resolution run wrap. do nothing. not waiting switch status.");
            return;
        }
        if (mHandler != null) {
            PlayerLogger.d(TAG, "remove switch runable. ");
            // Removes any other queued copy so the commit runs once, then moves the manager to
            // status 6.
            mHandler.removeCallbacks(switchResolutionRunable);
        }
        mResolutionMgr.updateStatus(6);

        ResolutionMgr.SecondPlayerInfo sinfo = mResolutionMgr.getSecondPlayer();
        // The commit also requires that no seek is in progress, because the second player's
        // position would no longer match.
        if (sinfo.playerId != 0 &&
                sinfo.control != null &&
                sinfo.config != null &&
                sinfo.url != null &&
                !mIsSeeking) {
            long beginTime = System.currentTimeMillis();
            int ret = switchResolutionRun(sinfo.playerId, sinfo.control, sinfo.config, sinfo.position, sinfo.url, sinfo.prepareStatus);
            if (ret == SwitchResolutionRunRet.VIDEO_IS_READY || SwitchResolutionRunRet.NOT_OPEN == ret || SwitchResolutionRunRet.OPEN_LIVE_TIMEOUT == ret) {
                switchResolutionRunSuccess(ret, sinfo.url);
            } else {
                switchResolutionRunError(-1, "real switch error");
            }
            Logger.w(TAG, "switch resolution use: " + (System.currentTimeMillis() - beginTime));
        } else {
            Logger.e(TAG, "is seeking: " + mIsSeeking + " is play complete: " + isPlayComplete);
            switchResolutionRunError(-1, "switch error. second info invalid.");
        }
    }

    private Runnable switchResolutionRunable = new Runnable() {
        @Override
        public void run() {
            switchResolutionRunWrap();
        }
    };

    /**
     * Cancels the task and the timer and nulls both; with no timer it does nothing.
     */
    private void unInitTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            PlayerLogger.d(TAG, "unInitTimer");
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void addToGroup(int id) {
        PlayerLogger.i(TAG, "addToGroup=" + id);
        if (mPlayerControl != null) {
            int open_addgroup = 1;
            if (mPlayerSettings != null) {
                open_addgroup = mPlayerSettings.getOpen_addgroup();
            }
            if (open_addgroup == 1) {
                mPlayerControl.addToGroup(id);
            }
        } else {
            mAddToGroup = true;
            mGroup = id;
        }
    }

    @Override
    public int getAudioInfo(AudioInfo audioInfo) {
        // Returns -1 without a handle; otherwise the native call fills audioInfo and gives its
        // result.
        if (mPlayerControl != null && mPlayerId != 0) {
            return mPlayerControl.getAudioInfo(mPlayerId, audioInfo);
        }
        return -1;
    }

    public LiveCloudConfig getConfig() {
        PlayerLogger.d(TAG, "get config: " + mLiveCloudConfig);
        return mLiveCloudConfig;
    }

    @Override
    public int getCurrentPosition() {
        PlayerLogger.d(TAG, "getCurrentPosition");
        if (isVod() && mPlayerControl != null) {
            long pos = mPlayerControl.getPosition();
            if (pos != 0) {
                int curpos = (int) (pos >> 32);
                if (!mSwitchResolutionDoing) {
                    return curpos;
                }
                PlayerLogger.d(TAG, "get current position. switch resolution doing cache position: " + mSwitchResolutionDoingCachePosition);
                return mSwitchResolutionDoingCachePosition;
            }
        }
        return 0;
    }

    /**
     * 获取当前流时间戳
     *
     * @return
     */
    public long getCurrentStreamTime() {
        PlayerLogger.d(TAG, "getCurrentStreamTime");
        long timeStamp = 0;
        if (mPlayerControl != null) {
            timeStamp = mPlayerControl.getcurrentstreamtime();
        }
        return timeStamp;
    }

    @Override
    public int getDecoderMode() {
        /**
         * 有可能出现硬解码失败，失败后已经回退到软解码，
         * 获取的时候取软硬解码状态*/
        if (mPlayerControl != null) {
            if (mPlayerControl.getUseHwDecoder() == 1) {
                return 11;
            } else {
                return 10;
            }
        } else {
            return mDecodeMode;
        }
    }

    @Override
    public int getDuration() {
        PlayerLogger.d(TAG, "getDuration");
        if (isVod() && mPlayerControl != null) {
            long pos = mPlayerControl.getPosition();
            if (pos != 0) {
                int duration = (int) pos;
                return duration;
            }
        }
        return 0;
    }

    public String getHwDecoderName() {
        if (mPlayerControl == null) {
            return "";
        }
        return mPlayerControl.getHwDecoderName();
    }

    @Override
    public void getMediaInformation(MediaInformation mediaInformation) {
        if (mPlayerControl != null && mPlayerId != 0) {
            mPlayerControl.getMediaInformation(mPlayerId, mediaInformation);
        }
    }

    @Override
    public OnLiveCloudCallback getOnLiveCloudCallback() {
        return mCallback;
    }

    /**
     * Asks the controller, which can differ from mPlayerId when no controller exists.
     */
    public long getPlayerId() {
        if (mPlayerControl != null) {
            return mPlayerControl.getPlayerId();
        }
        return 0;
    }

    /**
     * 获取是否录屏状态
     *
     * @return 是否录屏
     */
    public boolean getRecordingState() {
        return isRecording;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public float getVolume() {
        // Returns -1 when no handle is open.
        if (mPlayerId != 0 && mPlayerControl != null) {
            return mPlayerControl.getVolume();
        }
        return -1;
    }

    public ILiveCloudDisplay getmCurrentDisplay() {
        return mCurrentDisplay;
    }

    @Override
    public boolean isInitialized() {
        // True only between preparation and stop, covering PREPARING, PLAYING and PAUSED.
        boolean ret = (mCurrentState == STATE_PREPARING) ||
                (mCurrentState == STATE_PLAYING) ||
                (mCurrentState == STATE_PAUSED);

        return ret;
    }

    @Override
    public boolean isMute() {
        return mMute;
    }

    @Override
    public boolean isPaused() {
        PlayerLogger.d(TAG, "isPaused");
        setCurState(mCurrentState);
        return mCurrentState == STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        PlayerLogger.d(TAG, "isPlaying");
        setCurState(mCurrentState);
        return mCurrentState == STATE_PLAYING;
    }

    /**
     * HD recording requires cloud settings and the global hardware-encode switch to be nonzero,
     * API 19 or later, and at least 360 by 640 in either orientation: 720x1280 fits, 480x480 does
     * not.
     */
    public boolean isUseHdRedord(int videoWidth, int videoHeight) {
        boolean isSupport = false;
        if (mPlayerSettings == null) {
            return isSupport;
        }

        int blackListSupport = GPWebrtcSettings.getInstance().getEnableLiveHwEncodeH264();
        int use_hw_record = mPlayerSettings.getUse_hw_record();
        boolean sizeFit = (videoWidth >= 360 && videoHeight >= 640) || (videoHeight >= 360 && videoWidth >= 640);
        PlayerLogger.i(TAG, "use_hw_record=" + use_hw_record +
                " --blackListSupport: " + blackListSupport +
                "-- Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT +
                "--sizeFit:" + sizeFit +
                "--width:" + videoWidth +
                "--heigth:" + videoHeight);
        //判断硬件录制的开关
        if (use_hw_record != 0 && //判断云控开关
                blackListSupport != 0 && //判断黑名单
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && //判断系统
                sizeFit) {  //判断大小
            isSupport = true;
        }
        return isSupport;
    }

    @Override
    public void onCustomizeSeiMeta(long l, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void onMessage(long l, int i, int i1, int i2, int i3, long l1, long l2) {
        if (mAACByteBuffer != null && mCallback != null) {
            mCallback.onCapMsg(i, i1, i2, i3, mAACByteBuffer, l2);
            if (mRecorderSDK != null) {
                if (mAudioInfo == null)
                    mAudioInfo = new AudioInfo();
                mPlayerControl.getAudioInfo(l, mAudioInfo);
                mRecorderSDK.writeAudioData(mAACByteBuffer, i3, l2,
                        mAudioInfo.getChannel(),
                        mAudioInfo.getBitsPerSample(),
                        mAudioInfo.getSampleRate());
            }
        }

    }

    @Override
    public long onPacketCallBack(long l, long l1, long l2) {
        // Returns its third argument unchanged.
        return l2;
    }

    @Override
    public void onPlayerMsg(long handle, int command, long para1, long para2, int user) {
        if (handle != mPlayerId) {
            PlayerLogger.d(TAG, "player id is diff! handle=" + handle + " command=" + command + " para1=" + para1 + " para2=" + para2 + " user=" + user);
            return;
        }
        switch (command) {
            case 10:
                PlayerLogger.i(TAG, "JPLAYER_MSG_START_SUCCESS");
                break;
            case -950:
                PlayerLogger.i(TAG, "JPLAYER_MSG_STARTBUFFERING");
                setCurState(mCurrentState);
                // Buffering start and stop are reported only during playback; preparation
                // buffering stays silent.
                if (mCurrentState == STATE_PLAYING) {
                    if (mCallback != null) {
                        mCallback.onBufferingUpdate(0, 0);
                    }
                }
                break;
            case -949:
                PlayerLogger.i(TAG, "JPLAYER_MSG_STOPBUFFERING");
                setCurState(mCurrentState);
                if (mCurrentState == STATE_PLAYING) {
                    if (mCallback != null) {
                        mCallback.onBufferingUpdate(1, 100);
                    }
                }
                break;
            case -996:
                replayStatusUpdate(para1, para2, user);
                break;
            case -995:
                mVideoWidth = (int) para1;
                mVideoHeight = (int) para2;
                PlayerLogger.i(TAG, "JPLAYER_MSG_VIDEO_SIZE_CHANGE videoWidth=" + mVideoWidth + " videoHeight=" + mVideoHeight);
                // The stored aspect ratio corrects the width: 1440 wide with SAR 4:3 gives 1920,
                // while the height stays the same.
                if (mSarNum > 0 && mSarDen > 0) {
                    mVideoWidth = mVideoWidth * mSarNum / mSarDen;
                }
                if (mCallback != null) {
                    mCallback.onSizeChanged(mVideoWidth, mVideoHeight);
                }
                break;
            case -991:
                mSarNum = (int) para1;
                mSarDen = (int) para2;
                PlayerLogger.i(TAG, "JPLAYER_MSG_VIDEO_SAR" + " mSarNum=" + mSarNum + " mSarDen=" + mSarDen);
                break;
            case -999:
                PlayerLogger.d(TAG, "JPLAYER_MSG_VIDEO_IS_READY. para1: " + para1);

                // First video frame from the new controller after a switch; position reports
                // return to live values.
                if (mSwitchResolutionDoing) {
                    mSwitchResolutionDoing = false;
                    if (switchResolutionListener != null) {
                        switchResolutionListener.onSuccess(mSourceIndex, mSource[mSourceIndex]);
                    }
                }

                // Playback already started on audio, so only rendering has to begin.
                if (onlyAudioPlay) {
                    onlyAudioPlay = false;
                    if (isPlaying() && mCurrentDisplay != null) {
                        PlayerLogger.d(TAG, "startRender handle : " + mPlayerId);
                        if (!mFirstFrame) {
                            mCurrentDisplay.startRender();
                            mFirstFrame = true;
                        }
                    }
                    return;
                }

                // The normal start: leaving PREPARING makes the play active, starts rendering
                // once, starts sound and reports the first frame.
                if (mCurrentState == STATE_PREPARING) {
                    setCurState(STATE_PLAYING);
                    if (mCurrentDisplay != null) {
                        PlayerLogger.d(TAG, "startRender handle : " + mPlayerId);
                        if (!mFirstFrame) {
                            mCurrentDisplay.startRender();
                            mFirstFrame = true;
                        }
                    }
                    if (mPlayerControl != null) {
                        mPlayerControl.playSound();
                    }
                    reportPlayStart();
                    PlayerLogger.d(TAG, "mIsHevc=" + mIsHevc);
                    // HEVC streams report info 110 with 1 on success; the failure case below sends
                    // 0.
                    if (mIsHevc == 1) {
                        if (mCallback != null) {
                            mCallback.onInfo(110, 1);
                        }
                    }
                }
                if (mUpdateMute && mPlayerControl != null) {
                    mPlayerControl.setMute(mMute);
                    mUpdateMute = false;
                }
                break;

            case -1000:
                PlayerLogger.e(TAG, "JPLAYER_MSG_SUBSCRIBE_FAILED");
                setCurState(STATE_ERROR);
                if (mCallback != null) {
                    mCallback.onError(203, 1014L);
                }
                break;
            case -1001:
                PlayerLogger.e(TAG, "JPLAYER_MSG_NO_INIT_FAIL");
                // A -1001 that follows a format-not-supported error is swallowed once, since that
                // error was already reported.
                if (mFormatNotSupport) {
                    mFormatNotSupport = false;
                } else {
                    setCurState(STATE_ERROR);
                    if (mCallback != null) {
                        mCallback.onError(203, 1011L);
                    }
                }
                break;
            case -997: {
                String MsgString = "JPLAYER_MSG_AUDIO_IS_SILENT";
                PlayerLogger.d(TAG, MsgString);
            }
            break;
            case -992:
                PlayerLogger.d(TAG, "JPLAYER_MSG_AUDIO_IS_READY para1: " + para1);
                audioReadyMsgReceive = true;
                // A nonzero para1 means video is expected, so the video-ready message will start
                // playback; 0 means an audio-only start here.
                if (0 != para1) {
                    onlyAudioPlay = false;
                    return;
                }
                onlyAudioPlay = true;
                if (mCurrentState == STATE_PREPARING) {
                    setCurState(STATE_PLAYING);
                    if (mPlayerControl != null) {
                        mPlayerControl.playSound();
                    }
                    reportPlayStart();
                    PlayerLogger.d(TAG, "mIsHevc=" + mIsHevc);
                    if (mIsHevc == 1) {
                        if (mCallback != null) {
                            mCallback.onInfo(110, 1);
                        }
                    }
                }
                if (mUpdateMute && mPlayerControl != null) {
                    mPlayerControl.setMute(mMute);
                    mUpdateMute = false;
                }
                break;
            case -998:
                PlayerLogger.d(TAG, "JPLAYER_MSG_VIDEO_RESOLUTION");
                break;
            case -930:
                setCurState(STATE_ERROR);
                PlayerLogger.e(TAG, "JPLAYER_MSG_ERROR_FORMATNOTSUPPORT");
                mFormatNotSupport = true;
                if (mCallback != null) {
                    mCallback.onError(205, para1);
                }
                break;
            case -974:
                PlayerLogger.i(TAG, "JPLAYER_MSG_CONNECT_COMPLETE");
                // End of stream: on-demand play first reports full progress (duration, duration),
                // then completion is posted at the front of the handler queue once.
                if (mCurrentState == STATE_PLAYING && isVod()) {
                    int duration = this.getDuration();
                    mCallback.onProgressChange(duration, duration);
                }

                setCurState(STATE_COMPLETED); // 点播结束状态
                if (!isPlayComplete) {
                    isPlayComplete = true;
                    if (mCallback != null && mHandler != null) {
                        mHandler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallback != null) {
                                    mCallback.onCompletion();
                                }
                            }
                        });
                    }
                }
                break;
            case -931:
                PlayerLogger.e(TAG, "JPLAYER_MSG_ERROR_FILENOTOPEN"
                        + " handle=" + handle
                        + " command=" + command
                        + " para1=" + para1
                        + " para2=" + para2
                        + " user=" + user);
                if (mCallback != null) {
                    mCallback.onError(206, para1);
                }
                break;
            case -899: {
                String MsgString = "JPLAYER_MSG_BUSY";
                PlayerLogger.d(TAG, MsgString);
            }
            break;

            case -975:
                setCurState(STATE_ERROR);
                PlayerLogger.e(TAG, "JPLAYER_MSG_CONNECT_FAILED");
                // Connect failure detail: para1 0 gives 1013, 1 gives 1030, and any other value
                // 1000.
                if (para1 == 0) {
                    if (mCallback != null) {
                        mCallback.onError(203, 1013L);
                    }
                } else if (para1 == 1) {
                    if (mCallback != null) {
                        mCallback.onError(203, 1030L);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onError(203, 1000L);
                    }
                }
                break;
            case -973:
                PlayerLogger.i(TAG, "JPLAYER_MSG_CONNECT_INBACKGOURND");
                if (mCallback != null) {
                    mCallback.onInfo(108, -973L);
                }
                break;
            case -978: {
                String MsgString = "JPLAYER_MSG_SESSION_CONNECTED";
                PlayerLogger.d(TAG, MsgString);
            }
            break;
            case -979:
                PlayerLogger.i(TAG, "JPLAYER_MSG_SESSION_CLOSED");
                if (mCallback != null) {
                    mCallback.onInfo(107, -979L);
                }
                break;
            case -929:
                PlayerLogger.d(TAG, "JPLAYER_MSG_VIDEOCACHE" + " handle=" + handle + " para1=" + para1);
                if (mCallback != null) {
                    if (para1 == 1) {
                        mCallback.onInfo(109, para1);
                    } else {
                        PlayerLogger.e(TAG, "JPLAYER_MSG_VIDEOCACHE failed");
                        mCallback.onInfo(109, 0);
                    }
                }
                break;
            case -500:
                PlayerLogger.d(TAG, "JPLAYER_MSG_RECORD_SUCCUSS handle=" + handle);
                if (mCallback != null) {
                    mCallback.onInfo(122, para1);
                }
                break;
            case -977:
                PlayerLogger.d(TAG, "JPLAYER_MSG_RECORD_TIMER");
                if (mCallback != null) {
                    mCallback.onInfo(102, para1);
                }
                break;
            case -988:
                PlayerLogger.d(TAG, "JPLAYER_MSG_RECORD_ENDSTREAM");
                if (mCallback != null) {
                    mCallback.onInfo(103, 101L);
                }
                break;
            case -989:
                PlayerLogger.e(TAG, "JPLAYER_MSG_RECORD_ERROR");
                setCurState(STATE_ERROR);
                if (mCallback != null) {
                    mCallback.onError(204, 1040L);
                }
                break;
            case -987:
                PlayerLogger.e(TAG, "JPLAYER_MSG_RECORD_INVALID_FILE");
                setCurState(STATE_ERROR);
                if (mCallback != null) {
                    mCallback.onError(204, 1041L);
                }
                break;
            case -800:
                PlayerLogger.e(TAG, "JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT");
                // A hardware decoder failure is reported to stats with the URL-encoded play URL,
                // the HEVC flag and the decoder name when the URL could be encoded.
                if (mCallback != null && mLiveCloudConfig != null) {
                    String strUrl = "";
                    try {
                        strUrl = URLEncoder.encode(mPlayUrl, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        String msg = e.getMessage();
                        PlayerLogger.d(TAG, msg);
                    }

                    String hwDecoderName = getHwDecoderName();
                    if (!TextUtils.isEmpty(strUrl)) {
                        String statData = "b_url=" + strUrl + "&b_ishevc=" + mIsHevc;
                        if (!TextUtils.isEmpty(hwDecoderName)) {
                            statData += "&hwdecoder=" + hwDecoderName;
                        }
                        Stats.notifyCommonStat(mLiveCloudConfig.getSid(), "hwdecodefail", 403, (int) para2, statData);
                    }
                }

                // On the handler the position is saved, the player is stopped, software decoding
                // is selected, the background state is restored, and playback restarts from the
                // saved position.
                mHandler.post(new Runnable() {
                    public void run() {
                        PlayerLogger.i(TAG, "JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT switch soft decode");
                        int seekValue = getCurrentPosition();
                        stop(0);
                        setDecoderMode(10);
                        PlayerLogger.d(TAG, "LiveCloudPlayer setDecoderMode(ILiveCloudPlayer.DecoderMode.LIVECLOUD_SOFT_DECODE_MODE) seekValue = " + seekValue);

                        if (mInBackground) {
                            setInBackground(true);
                            PlayerLogger.d(TAG, "LiveCloudPlayer setInBackground(true)");
                        }
                        start(seekValue);
                    }
                });
                break;
            case -920:
                PlayerLogger.e(TAG, "JPLAYER_MSG_FAILED_HEVCPLAYBACK");
                // HEVC failure: the host is told, the player is stopped on the handler, and 2500
                // ms later resumePlay retries under a new session.
                if (mIsHevc == 1) {
                    if (mCallback != null) {
                        mCallback.onInfo(110, 0);
                    }
                }

                mHandler.post(new Runnable() {
                    public void run() {
                        PlayerLogger.d(TAG, "stop play h265");
                        Stats.sessionStop(mLiveCloudConfig.getSid());
                        if (mCurrentDisplay != null) {
                            mCurrentDisplay.stopRender();
                        }
                        stop(0);
                    }
                });

                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        resumePlay();
                    }
                }, 2500);
                break;
            case -994: {
                if (mCallback != null) {
                    // Render callbacks are passed through; -700 is sent with -700 in place of
                    // para1 to mark the surface reset.
                    PlayerLogger.d(TAG, "JPLAYER_MSG_DVRENDER" + " handle=" + handle + " para1=" + para1 + " para2=" + para2);
                    mCallback.onDvRenderCb(handle, para1, para2);
                }
            }
            break;
            case -700: {
                if (mCallback != null) {
                    PlayerLogger.d(TAG, "JPLAYER_MSG_DVRENDER_RESETSURFACE" + " handle=" + handle + " para1=" + para1 + " para2=" + para2);
                    mCallback.onDvRenderCb(handle, -700L, para2);
                }
            }
            break;
            default:
                PlayerLogger.d(TAG, "JPLAYER_MSG_OTHER"
                        + " handle=" + handle
                        + " command=" + command
                        + " para1=" + para1
                        + " para2=" + para2
                        + " user=" + user);
                break;
        }
    }

    @Override
    public void onSeiMeta(long l, long l1, String s, int i) {

    }

    @Override
    public void onUpdateGPPlayState(long handle, long nt, long bvt, long bat) {
        if (!isLive() || mPlayerSettings == null || mPlayerSettings.getGp_play_state_upload() == 0) {
            return;
        }
        PlayerLogger.d(TAG, "onUpdateGPPlayerState nt = " + nt + ", bvt = " + bvt + ", bat = " + bat);
    }

    @Override
    public void onUpdateStatus(long handle, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        if (mCallback == null) {
            return;
        }
        if (mCurrentState == STATE_PLAYING && isLive()) {
            //播放器已经启动 需要正确的更新状态
            PlayerLogger.d(TAG, "onLiveUpdateStatus");
            setCurState(mCurrentState);
            int flux = ((i + i1) / 1024);
            if (flux <= 0) {
                flux = 0;
            }
            mCallback.onInfo(105, flux);
            mCallback.onInfo(106, i2);
        }
    }

    @Override
    public void onUserDefineData(long handle, byte[] data, int key) {
        PlayerLogger.d(TAG, "onUserDefineData" + " handle=" + handle + " length=" + key);
        if (mCallback != null) {
            mCallback.onUserDefineData(data);
        }
    }

    @Override
    public void pause() {
        PlayerLogger.i(TAG, "pause");
        if (isVod() && mPlayerControl != null) {
            mPlayerControl.pause(-1);
            setCurState(STATE_PAUSED);
            switchResolutionStop("pause action");
        }
    }

    @Override
    public void prepareAsync() {
        PlayerLogger.i(TAG, "prepareAsync");
        mStatBeginTick = System.currentTimeMillis();
        if (mLiveCloudConfig != null) {
            Map<String, String> properties = new HashMap<>();
            properties.put("module", "player");
            properties.put("sdk_ver", LiveCloudPlayer.getVersion());
            properties.put("so_ver", LiveCloudPlayer.getNativeVersion());
            Stats.sessionStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(), mLiveCloudConfig.getCid(), mLiveCloudConfig.getNet(), mLiveCloudConfig.getSn(), properties);
        } else {
            Logger.w(TAG, "player config is null. not call session start function!");
        }

        if (isNeedSchedule()) {
            doPrepare(0);
        } else {
            PlayerLogger.d(TAG, "isNeedSchedule not mCallback=" + mCallback);
            if (mLiveCloudConfig != null) {
                mPlayUrl = mLiveCloudConfig.getSn();
                mLiveCloudConfig.setUrl(mPlayUrl);
            }
            // Without a callback the state stays IDLE, so a later start returns without opening.
            if (mCallback != null) {
                mReturnProto = 8;
                setCurState(STATE_PREPARING);
                mCallback.onPrepared();
            }
        }
    }

    @Override
    public void release() {
        PlayerLogger.i(TAG, "release");
        // A player released without a stop is stopped first: its native player, timer and wake lock.
        if (mCurrentState != STATE_STOP) {
            stop(0);
        }
        if (mHandler != null) {
            // Pending posts, including switch and decoder fallback runnables, are removed before
            // the looper quits.
            mHandler.removeCallbacksAndMessages(null);
            Looper looper = mHandler.getLooper();
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
        if (mPlayerControl != null) {
            synchronized (mPlayerControl) {
                if (mPlayerControl != null) {
                    mPlayerControl = null;
                }
            }
        }
        if (mLiveCloudConfig != null) {
            Stats.sessionStop(mLiveCloudConfig.getSid());
            // Ends the stats session and frees scheduling state for this sid.
            Schedule.scheduleDestroy(mLiveCloudConfig.getSid());
        }
        setCurState(STATE_UNINIT);
        if (mLiveCloudConfig != null) {
            mLiveCloudConfig = null;
        }
        releaseDisplayList();
        mCurrentDisplay = null;
        mUseSwapSurface = false;
    }

    @Override
    public void reset() {
    }

    @Override
    public void seekTo(int seekValue) {
        seekTo(seekValue, false);
    }

    @Override
    public void seekTo(int seekValue, boolean isAccurateSeek) {
        PlayerLogger.i(TAG, "seekTo=" + seekValue + ", accurate=" + isAccurateSeek);
        if (isVod() && mPlayerControl != null) {
            mSeekTo = seekValue;
            if (mCurrentState == STATE_COMPLETED) {
                setCurState(STATE_PLAYING);
            }
            isPlayComplete = false;
            mIsSeeking = true;
            int ret = mPlayerControl.seekTo(seekValue, isAccurateSeek);
            PlayerLogger.i(TAG, "seekReturn=" + ret);

            if (mPlayMonitor != null) {
                mPlayMonitor.stat(6, 0, 0, null);
            }

            // The prepared second player no longer matches the new position, so any switch is
            // dropped.
            switchResolutionStop("seek action");
        }
    }

    @Override
    public void setCacheFilePath(String filePath, long maxCacheDuration, long maxCacheFileSize) {
        PlayerLogger.d(TAG, "setCacheFilePath filePath=" + filePath);
        if (mPlayerId != 0 && mPlayerControl != null) {
            mPlayerControl.setCacheFilePath(filePath, maxCacheDuration, maxCacheFileSize);
        } else {
            mSetCacheFilePath = true;
            mFilePath = filePath;
            mMaxCacheDuration = maxCacheDuration;
            mMaxCacheFileSize = maxCacheFileSize;
        }
    }

    @Override
    public void setConfig(LiveCloudConfig config) {
        mLiveCloudConfig = config;
        if (config != null) {
            mSessionId = config.getSid();
        }
        if (mLiveCloudConfig != null && TextUtils.isEmpty(mLiveCloudConfig.getCid())) {
            throw new IllegalArgumentException("need channel id");
        }
        PlayerLogger.i(TAG, "set config: " + mLiveCloudConfig);
    }

    @Override
    public void setDataSource(String sn, int type) {
        if (mLiveCloudConfig == null) {
            if (mCallback != null) {
                mCallback.onError(201, 1001L);
            }
            return;
        }

        mLiveCloudConfig.setSn(sn);
        mPlayType = type;
        setCurState(STATE_IDLE);
        PlayerLogger.i(TAG, "setDataSource sn=" + sn + " playType=" + playTypeStr(type));

        if (mLocalServerHelper != null) {
            mLocalServerHelper.setDataSource(null, sn);
        }
    }

    @Override
    public void setDataSource(String rid, String sn, int type) {
        if (mLiveCloudConfig == null) {
            if (mCallback != null) {
                mCallback.onError(201, 1001L);
            }
            return;
        }
        PlayerLogger.i(TAG, "setDataSource rid=" + rid + ", sn=" + sn + " playType=" + playTypeStr(type));
        setDataSource(sn, type);
        if (mLocalServerHelper == null) {
            synchronized (LocalServerHelper.class) {
                if (mLocalServerHelper == null) {
                    mLocalServerHelper = new LocalServerHelper();
                }
            }
        }
        mLocalServerHelper.setDataSource(rid, sn);
    }

    @Override
    public void setDataSource(String[] urls, int defaultPlay, int type) {
        if (urls == null ||
                urls.length <= 0 ||
                0 > defaultPlay ||
                defaultPlay >= urls.length ||
                type != 2) {
            if (mCallback != null) {
                mCallback.onError(201, 1003L);
            }
        } else {
            mSourceRids = null;
            mSource = urls;
            mSourceIndex = defaultPlay;
            PlayerLogger.i(TAG, "setDataSource source_len=" + urls.length + ", default_index=" + mSourceIndex + ", sn=" + urls[defaultPlay] + " playType=" + playTypeStr(type));
            setDataSource(urls[defaultPlay], type);
            if (mPlayMonitor != null) {
                mPlayMonitor.stat(2, defaultPlay, 0, mSource);
            }
        }
    }

    @Override
    public void setDataSource(String[] rids, String[] urls, int defaultPlay, int type) {
        if (urls == null ||
                urls.length <= 0 ||
                rids == null ||
                rids.length != urls.length ||
                0 > defaultPlay ||
                defaultPlay >= urls.length ||
                type != 2) {
            if (mCallback != null) {
                mCallback.onError(201, 1003L);
            }
        } else {
            mSourceRids = rids;
            mSource = urls;
            mSourceIndex = defaultPlay;
            PlayerLogger.i(TAG, "setDataSource rid_len=" + rids.length + ", source_len=" + urls.length +
                    ", default_index=" + mSourceIndex + ", sn=" + urls[defaultPlay] + " playType=" + playTypeStr(type));
            setDataSource(rids[defaultPlay], urls[defaultPlay], type);
            if (mPlayMonitor != null) {
                mPlayMonitor.stat(2, defaultPlay, 0, mSource);
            }
        }
    }

    @Override
    public void setDecoderMode(int decodeMode) {
        PlayerLogger.i(TAG, "setDecoderMode decodeMode=" + decodeMode);
        mDecodeMode = 10;
        if (mPlayerSettings != null && mPlayerSettings.getUse_hw_decode() == 1) {
            if (GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH264() != 0) {
                mDecodeMode = decodeMode;
                PlayerLogger.i(TAG, "setDecoderMode mDecodeMode=" + mDecodeMode);
            }
        }
    }

    @Override
    public void setDisplay(ILiveCloudDisplay display) {
        PlayerLogger.i(TAG, "setDisplay display=" + display);
        if (display == null) {
            PlayerLogger.d(TAG, "display is null");
            return;
        }
        if (mDisplayList == null) {
            mDisplayList = new LinkedList<ILiveCloudDisplay>();
        }

        if (mCurrentDisplay == null) {
            boolean bFind = find(display);
            if (!bFind)
                mDisplayList.add(display);

            mCurrentDisplay = display;

            if (mPlayerId != 0) {
                mCurrentDisplay.setHandle(mPlayerId);
            } else {
                //有可能setDisplay在start之后,
                //start先运行的话，会出现这个句柄丢失的情况
                firstSetDisplay = true;
            }
        } else if (mCurrentDisplay != null) {
            boolean bFind = find(display);

            if (bFind) {
                // A known display already holds the handle, so only rendering moves to it.
                if (mCurrentDisplay != display) {
                    mCurrentDisplay.stopRender();
                    mCurrentDisplay = display;
                    if (mFirstFrame) {
                        mCurrentDisplay.startRender();
                    }
                }
            } else {
                mCurrentDisplay.stopRender();
                mDisplayList.add(display);

                mCurrentDisplay = display;
                if (mPlayerId != 0) {
                    mCurrentDisplay.setHandle(mPlayerId);
                }
                if (mFirstFrame) {
                    mCurrentDisplay.startRender();
                }
            }
        }
    }

    /**
     * 0 is ignored; otherwise applied when the controller has a handle, or stored for setPlayerId.
     */
    public void setHalfDisplay(int half) {
        if (half == 0) {
            return;
        }
        if (mPlayerControl != null && mPlayerControl.getPlayerId() != 0) {
            PlayerLogger.i(TAG, "setHalfDisplay half : " + half);
            mPlayerControl.setHalfDisplay(half);
        } else {
            mHalfDisplayer = half;
        }
    }

    @Override
    public void setInBackground(boolean inBackground) {
        PlayerLogger.i(TAG, "setInBackground=" + inBackground);
        mInBackground = inBackground;
        // Without a controller or a handle, the background flag is applied on the next
        // setPlayerId. mInBackground is also applied again after a resolution switch and a decoder
        // fallback.
        if (mPlayerControl != null && mPlayerId != 0) {
            mPlayerControl.setInBackground(inBackground);
        } else {
            mSetInBackground = true;
        }
    }

    @Override
    public void setMaxAnalyzeDuration(int duration) {
        if (mPlayerSettings != null) {
            mPlayerSettings.setMax_analyze_duration(duration);
        }
    }

    @Override
    public void setMute(boolean mute) {
        PlayerLogger.i(TAG, "setMute mMute=" + mMute + " mute=" + mute);
        if (mMute == mute) {
            return;
        }

        mMute = mute;
        if (mPlayerControl != null && mPlayerControl.getPlayerId() != 0) {
            PlayerLogger.d(TAG, "setMute handle=" + mPlayerControl.getPlayerId());
            mPlayerControl.setMute(mute);
        } else {
            mUpdateMute = true;
            PlayerLogger.d(TAG, "setMute mUpdateMute=" + mUpdateMute);
        }
    }

    @Override
    public void setOnAudioVolumeListener(OnAudioVolumeListener listener, long periodInMs) {
        PlayerLogger.i(TAG, "setOnAudioVolumeListener listener=" + listener + " period=" + periodInMs + ", live=" + isLive());
        if (!isLive()) {
            throw new IllegalArgumentException("only support live!");
        }

        try {
            if (listener != null && periodInMs > 0) {
                mOnAudioVolumeListener = listener;
                mOnAudioVolumePeriod = periodInMs;
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_PLAYER_AUDIO_VOLUME_HEIGHT);
                    mHandler.sendEmptyMessage(MSG_PLAYER_AUDIO_VOLUME_HEIGHT);
                }
            } else {
                mOnAudioVolumeListener = null;
                mOnAudioVolumePeriod = 0;
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_PLAYER_AUDIO_VOLUME_HEIGHT);
                }
            }
        } catch (Exception e) {
            PlayerLogger.e(TAG, e.getMessage());
        }
    }

    @Override
    public void setOnLiveCloudCallback(OnLiveCloudCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setPlayBackRate(float rate) {
        PlayerLogger.i(TAG, "setPlayBackRate rate=" + rate);
        if (mPlayerControl != null && mPlayerId != 0) {
            mPlayerControl.setPlayBackRate(rate);
        }
    }

    @Override
    public void setPlayDelayTime(int second) {
        PlayerLogger.d(TAG, "setPlayDelayTime second : " + second);
        mDelaySecond = second;
    }

    @Override
    public void setPlayMode(int mode) {
        PlayerLogger.i(TAG, "setPlayMode mode=" + mode);
        if (mPlayerId != 0 && mPlayerControl != null) {
            mPlayerControl.setPlayMode(mode);
        } else {
            mMode = mode;
            mSetPlayMode = true;
        }
    }

    /**
     * Applies to a given controller the same decoder, stream type and play mode settings that
     * setPlayerId applies to the current one; nothing is done without a controller and handle.
     */
    public void setPlayerControlConfig(PlayerControl playerControl, LiveCloudConfig liveConfig, long playerId) {
        PlayerLogger.d(TAG, "set player control config.");
        if (playerControl == null || playerId == 0) {
            return;
        }
        setUseHw(playerControl, liveConfig);
        setUseQy265dec(playerControl, playerId, false);
        playerControl.setStreamType(cStreamType());
        playerControl.setPlayMode(mMode);
    }

    @Override
    public void setPreviewDuration(int second) {
        previewDuration = second;
    }

    @Override
    public void setResolutionAdapt(boolean isAdapt, SwitchResolutionListener listener) {
        PlayerLogger.i(TAG, "resolution adapt. isAdapt: " + isAdapt);
        if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
            String msg = "resolution adapt. stop last switch!";
            switchResolutionStop(msg);
        }
        isResolutionAdapt = isAdapt;
        switchResolutionListener = listener;
        if (isAdapt && mResolutionMgr != null) {
            mResolutionMgr.setForceSwitch(true);
        } else {
            mResolutionMgr.setForceSwitch(false);
        }
        if (mPlayMonitor != null) {
            mPlayMonitor.stat(5, 0, 0, null);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        PlayerLogger.d(TAG, "ScreenOnWhilePlaying=" + screenOn);
        mScreenOnWhilePlaying = screenOn;
    }

    /**
     * 设置拉流类型
     *
     * @param type
     */
    @Override
    public void setStreamType(String type) {
        mStreamType = type;
    }

    @Override
    public synchronized void setSurface(String from, SurfaceTexture surfaceTexture) {
        PlayerLogger.i(TAG, "LiveCloudPlayer synchronized void setSurface from = " + from + " texture = " + surfaceTexture);
        if(mCurrentState == STATE_STOP) {
            PlayerLogger.i(TAG, "LiveCloudPlayer setSurface return mCurrentState == STATE_STOP");
            return;
        }

        if (mSurfaceTextureCheck == surfaceTexture && surfaceTexture == null) {
            return;
        }
        mSurfaceTextureCheck = surfaceTexture;

        // Hardware decoding or an earlier swap switches to the EGL path for good; otherwise the
        // texture is wrapped directly.
        if (getDecoderMode() == 11 || mUseSwapSurface) {
            mUseSwapSurface = true;
        } else {
            PlayerLogger.i(TAG, "LiveCloudPlayer not use swap surface");
            if (surfaceTexture != null) {
                // A different texture invalidates the old wrapper, which is released before a new
                // one is made; the same texture reuses it.
                if (surfaceTexture != mSurfaceTextCache) {
                    mSurfaceTextCache = surfaceTexture;
                    if (mSurfaceRead != null) {
                        mSurfaceRead.release();
                        mSurfaceRead = null;
                    }
                }
                if (mSurfaceRead == null) {
                    mSurfaceRead = new Surface(surfaceTexture);
                }
                JPlayer.setSurface(from, mPlayerId, mSurfaceRead);
            } else {
                JPlayer.setSurface(from, mPlayerId, null);
            }
            return;
        }

        // On the EGL path the native player renders into the helper's own texture, and the host
        // texture only becomes the helper's output.
        if (surfaceTexture != null) {
            mSurfaceTextCache = surfaceTexture;
            if (mSurfaceRead != null) {
                JPlayer.setSurface(from, mPlayerId, mSurfaceRead);
            } else {
                if (mSurfaceTextureEGLSurface == null) {
                    mSurfaceTextureEGLSurface = new SurfaceTextureEGLSurface();
                    mSurfaceTextureEGLSurface.init(new SurfaceTextureEGLSurface.SurfaceTextureListener() {
                        @Override
                        public void onFirstFrameAvailable() {
                            PlayerLogger.d(TAG, "LiveCloudPlayer onFirstFrameAvailable");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    reportPlayStart();
                                }
                            });
                        }

                        @Override
                        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                            // The helper's texture is what the native player draws into.
                            mSurfaceRead = new Surface(surfaceTexture);
                            JPlayer.setSurface(from, mPlayerId, mSurfaceRead);
                            PlayerLogger.d(TAG, "LiveCloudPlayer onSurfaceTextureCreated" + surfaceTexture);
                        }

                        @Override
                        public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                            if (mSurfaceRead != null) {
                                mSurfaceRead.release();
                                mSurfaceRead = null;
                                /**
                                 * 元数据渲染不需要调setSurface，否则可能会失败
                                 * 在硬解条件下，不需要setSurface(NULL)
                                 */
                                if(mPlayerControl == null || mPlayerControl.getUseHwDecoder() != 1) {
                                    JPlayer.setSurface(from, mPlayerId, null);
                                    PlayerLogger.d(TAG, "LiveCloudPlayer onSurfaceTextureDestroyed" + surfaceTexture);
                                }
                            }
                        }
                    }, null);
                }
            }

            // The host texture is the helper's output, drawn with the stored viewport.
            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.setSurface(surfaceTexture);
                mSurfaceTextureEGLSurface.setSurfaceViewport(mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight);
            }
        } else {
            /**
             * 元数据渲染不需要调setSurface，否则可能会失败
             * 在硬解条件下，不需要setSurface(NULL)
             */
            if (mPlayerControl != null && mPlayerControl.getUseHwDecoder() == 1) {
                // 不需要调setSurface(NULL)
            } else {
                JPlayer.setSurface(from, mPlayerId, null);
                PlayerLogger.d(TAG, "LiveCloudPlayer mPlayerControl.setSurface null");
            }

            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.setSurface(null);
            }
        }
    }

    @Override
    public void setSurfaceViewport(int x, int y, int width, int height) {
        mSurfaceX = x;
        mSurfaceY = y;
        mSurfaceWidth = width;
        mSurfaceHeight = height;

        if (mSurfaceTextureEGLSurface != null) {
            mSurfaceTextureEGLSurface.setSurfaceViewport(mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight);
        }
    }

    @Override
    public void setVolume(float volume) {
        if (mPlayerId != 0 && mPlayerControl != null) {
            mPlayerControl.setVolume(volume);
        }
    }

    @Override
    public boolean snapshot(String filePath) {
        if (mPlayerControl != null) {
            return mPlayerControl.snapshot(filePath);
        }
        return false;
    }

    @Override
    public void start(int seekvalue) {
        start(seekvalue, false);
    }

    @Override
    public void start(int seekTo, boolean isAccurateSeek) {
        PlayerLogger.i(TAG, "start seekto=" + seekTo + ", state=" + mCurrentState + ", vod=" + isVod());
        isPlayComplete = false;
        // The PAUSED check comes first, which is also how switchResolutionRun restarts the new
        // controller.
        if (mCurrentState == STATE_PAUSED) {
            if (isVod() && mPlayerControl != null) {
                PlayerLogger.i(TAG, "LiveCloudPlayer, play");
                mPlayerControl.pause(0);
                setCurState(STATE_PLAYING);
            }
            return;
        }
        mSeekTo = seekTo;

        setCurState(mCurrentState);
        if (mCurrentState <= STATE_IDLE) {
            return;
        }

        initPlayerControl(mPlayType);

        if (mPlayerControl != null) {
            synchronized (mPlayerControl) {
                // A stopped or completed play can start again: it returns to PREPARING and reuses
                // the controller.
                if (mCurrentState == STATE_STOP || mCurrentState == STATE_COMPLETED) {
                    mCurrentState = STATE_PREPARING;
                }
                setCurState(mCurrentState);
                if (mCurrentState == STATE_PREPARING) {
                    // Protocol 2 opens through openLivePlayer with the HEVC flag; a zero handle is
                    // an error with 203/1012.
                    if (mReturnProto == 2) {
                        if (mPlayerControl != null) {
                            PlayerLogger.i(TAG, "mIsHevc=" + mIsHevc);
                            long handle = mPlayerControl.openLivePlayer(0, 0, mIsHevc, null);
                            if (handle != 0) {
                                if (mCallback != null) {
                                    mCallback.onInfo(112, 0L);
                                }
                                setPlayerId(handle);

                                mPlayerControl.setCallback(this);
                                if (previewDuration > 0) {
                                    mPlayerControl.setPreviewDuration(handle, previewDuration);
                                }
                                mPlayerControl.startLive(null);
                            } else {
                                setCurState(STATE_ERROR);
                                if (mCallback != null) {
                                    mCallback.onError(203, 1012L);
                                }
                            }
                        }
                    } else {
                        if (isVod()) {
                            replay(seekTo, isAccurateSeek);
                        } else if (isLive()) {
                            rtmpLive();
                        }
                    }
                }
            }
        }
    }

    /**
     * Allocates the capture buffer once; capture starts only with a handle, and exceptions are
     * printed and swallowed.
     */
    public void startRecordAAC() {
        PlayerLogger.i(TAG, "startRecordAAC");
        try {
            if (mAACByteBuffer == null) {
                mAACByteBuffer = ByteBuffer.allocateDirect(AAC_BUFFER_SIZE);
            }
            if (mPlayerControl != null && mPlayerId != 0) {
                mPlayerControl.startRecordAAC(mAACByteBuffer, AAC_BUFFER_SIZE, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int startRecorder(String filePath, String fmt, RecordConfig config) {
        PlayerLogger.i(TAG, "startRecorder filePath=" + filePath + " fmt: " + fmt + " config: " + (config != null ? config.toString() : ""));
        if (TextUtils.equals(fmt, "mov")) {
            fmt = "mp4";
        }
        if ("mp4".equals(fmt)) {
            mUseHdRedord = isUseHdRedord(getVideoWidth(), getVideoHeight());
            PlayerLogger.i(TAG, "startRecorder（）---isUseHdRedord ：" + mUseHdRedord + "--getVideoWidth():" + getVideoWidth() + "--getVideoHeight:" + getVideoHeight());
            PlayerLogger.i(TAG, "ILiveCloudPlayer.RECORDER_FORMAT_MP4.equals(fmt):mUseHdRedord" + mUseHdRedord);
        }
        // Moving to HD recording detaches the native surface first, then clears the cached
        // textures under the lock so the next host setSurface builds the EGL path.
        if (!mUseSwapSurface && mUseHdRedord) {
            setSurface("recored", null);
            synchronized (this) {
                mUseSwapSurface = true;
                mSurfaceTextureCheck = null;
                mSurfaceTextCache = null;
                if (mSurfaceRead != null) {
                    mSurfaceRead.release();
                    mSurfaceRead = null;
                }
            }
        }

        if (mPlayerControl != null && mPlayerId != 0 &&
                !TextUtils.isEmpty(filePath) &&
                (TextUtils.equals(fmt, "mov") ||
                        TextUtils.equals(fmt, "gif") ||
                        TextUtils.equals(fmt, "mp4"))) {

            int ret = -1;
            if (!mUseHdRedord) {
                // Native recording must be initialized before it is started; a failed init is
                // returned as is.
                ret = mPlayerControl.initRecorder(filePath, fmt, config);
                if (ret == 0) {
                    ret = mPlayerControl.startRecorder();
                }
            } else {
                mRecorderSDK = QHVCRecorderSDK.getInstance();
                mRecorderSDK.setSurfaceTextureListener(new QHVCRecorderSDK.SurfaceTextureListener() {
                    @Override
                    public void onFrameAvailable() {
                        PlayerLogger.d(TAG, "QHVCRecorderSDK onFrameAvailable ");
                    }

                    @Override
                    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                        PlayerLogger.d(TAG, "QHVCRecorderSDK onSurfaceTextureCreated");
                        // Waits in 50 ms steps until setSurface has created the EGL helper, then
                        // gives it the recorder's texture as a second output.
                        while (mSurfaceTextureEGLSurface == null) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        mSurfaceTextureEGLSurface.setRecordSurface(surfaceTexture);
                    }

                    @Override
                    public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                        PlayerLogger.d(TAG, "QHVCRecorderSDK onSurfaceTextureDestroyed ");
                    }
                });
                File file = new File(filePath);
                MediaInformation mediaInformation = new MediaInformation();
                getMediaInformation(mediaInformation);
                // The file is split into a directory with a trailing slash and a name:
                // "dir/clip.mp4" gives "dir/" and "clip.mp4"; size and bitrate come from the
                // current stream.
                mRecorderSDK.startRecord(mContext, file.getParent() + "/", file.getName(), getVideoWidth(), getVideoHeight(), mediaInformation.getBitrate(), 30, 2);
                ret = 0;
                startRecordAAC();
            }
            if(ret == 0) {
                isRecording = true;
            }
            return ret;
        } else {
            return -1;
        }
    }

    @Override
    public void stop(int delayMs) {
        PlayerLogger.i(TAG, "LiveCloudPlayer stop");

        try {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_PLAYER_AUDIO_VOLUME_HEIGHT);
            }
        } catch (Exception e) {
            PlayerLogger.i(TAG, "remove msg MSG_PLAYER_AUDIO_VOLUME_HEIGHT " + e.getMessage());
        }

        // Cancelling the timer first prevents a late tick from reading the closing controller.
        mFailedHevcplayback = false;
        unInitTimer();
        setCurState(STATE_STOP);
        if (mPlayerControl != null) {
            synchronized (mPlayerControl) {
                if (mPlayerControl != null) {
                    mPlayerControl.close(delayMs);
                }
            }
        }
        if (mScreenOnWhilePlaying) {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            // Screen-on is cleared, so it must be requested again for the next play.
            mScreenOnWhilePlaying = false;
        }
        previewDuration = 0;

        onlyAudioPlay = false;
        audioReadyMsgReceive = false;
        videoReadyMsgReceive = false;
        // The next handle must reach the display again and rendering must start again.
        firstSetDisplay = true;
        mFirstFrame = false;
        mPlayerId = 0;

        // Same lock as setSurface, so a surface call cannot run while these are released.
        synchronized (this) {
            if (mSurfaceRead != null) {
                mSurfaceRead.release();
                mSurfaceRead = null;
            }
            mSurfaceTextCache = null;
            mSurfaceTextureCheck = null;

            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.release();
                mSurfaceTextureEGLSurface = null;
            }
        }

        PlayerLogger.i(TAG, "LiveCloudPlayer stop end");

        switchResolutionStop("stop action");
    }

    public void stopRecordAAC() {
        PlayerLogger.i(TAG, "stopRecordAAC");
        try {
            if (mPlayerControl != null && mPlayerId != 0) {
                mPlayerControl.stopRecordAAC();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int stopRecorder() {
        PlayerLogger.i(TAG, "stopRecorder");
        int result = -1;
        if (!mUseHdRedord) {
            if (mPlayerControl != null && mPlayerId != 0) {
                isRecording = false;
                result = mPlayerControl.stopRecorder();
            }
        } else {
            if(mRecorderSDK != null) {
                mRecorderSDK.stopRecording();
                mRecorderSDK = null;
                stopRecordAAC();
            }
            if(mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.setRecordSurface(null);
            }
            isRecording = false;
            result = 0;
        }
        return result;
    }

    @Override
    public void switchResolution(int newSourceIndex, final SwitchResolutionListener listener) {
        PlayerLogger.i(TAG, "switch resolution.");
        isResolutionAdapt = false;
        if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
            String msg = "handle switch. stop last switch!";
            switchResolutionStop(msg);
        }
        if (mSourceIndex == newSourceIndex) {
            if (listener != null) {
                listener.onSuccess(newSourceIndex, mSource != null && newSourceIndex < mSource.length ? mSource[newSourceIndex] : "");
            }
        } else {
            switchResolutionImpl(newSourceIndex, listener, false);
        }
    }

    @Override
    public void switchResolutionStop(String msg) {
        PlayerLogger.d(TAG, "stop switch rsolution. reson: " + msg);
        if (mResolutionMgr == null || mResolutionMgr.isUnStart()) {
            PlayerLogger.d(TAG, "stop switch rsolution. not run");
            return;
        }

        if (mHandler != null) {
            PlayerLogger.d(TAG, "remove switch runable. ");
            mHandler.removeCallbacks(switchResolutionRunable);
            if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
                mResolutionMgr.updateStatus(8);
                mHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        mResolutionMgr.resetValueWithClosePlayer();
                    }
                });
            }
        }

        if (mPlayMonitor != null) {
            mPlayMonitor.resetStat();
        }

        if (switchResolutionListener != null) {
            switchResolutionListener.onError(-2, "stop reason: " + msg);
        }

        if (mPlayerControl == null) {
            return;
        }
        // Restarts caching that switchResolutionImpl stopped with stopCache.
        int ret = mPlayerControl.resumeCache();
        PlayerLogger.d(TAG, "id: " + mPlayerControl.getPlayerId() + " resumme cache ret: " + ret);
    }

    /**
     * Sends a hardware decoder failure with handle 0, which onPlayerMsg accepts only while
     * mPlayerId is 0.
     */
    public void test_hard_decoder_error() {
        PlayerLogger.d(TAG, "LiveCloudPlayer test_hard_decoder_error");
        onPlayerMsg(0, -800, 0, 0, 0);
    }

    /**
     * Out-of-range values fall back to 1, so 9 gives 1 and 4 stays 4.
     */
    public void test_setProto(int proto) {
        PlayerLogger.d(TAG, "test_setProto=" + proto);
        if (proto < 1 || proto > 7) {
            mProto = 1;
        } else {
            mProto = proto;
        }
    }

    /**
     * Sets the scheduling URL and stops doPrepare from replacing it.
     */
    public void test_setSchedulingUrl(String url) {
        PlayerLogger.d(TAG, "test_setSchedulingUrl=" + url);
        mUrl = url;
        mSetScheduleUrl = true;
    }

    /**
     * Results of switchResolutionRun; switchResolutionRunWrap counts the first three as success
     * and anything else as failure.
     */
    interface SwitchResolutionRunRet {
        /**
         * 第二家播放器成功打开播放
         */
        int VIDEO_IS_READY = 0;
        /**
         * 第二家播放器超时没有打开播放
         */
        int OPEN_LIVE_TIMEOUT = 1;
        /**
         * 第二家播放器没有打开成功
         */
        int NOT_OPEN = 2;
        /**
         * 第二家播放失败
         */
        int FAILED = -1;
    }

    /**
     * Runs on mHandler's looper and handles only audio level polling.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PLAYER_AUDIO_VOLUME_HEIGHT) {
                int v = -1;
                try {
                    if (mPlayerControl != null && mCurrentState == STATE_PLAYING) {
                        v = mPlayerControl.getAudioVolumeHeight();
                    }
                    PlayerLogger.d(TAG, "onAudioVolume v = " + v);
                    if (mOnAudioVolumeListener != null && v >= 0) {
                        mOnAudioVolumeListener.onAudioVolume(v);
                    }

                    if (mHandler != null && mOnAudioVolumeListener != null && mOnAudioVolumePeriod > 0) {
                        mHandler.removeMessages(MSG_PLAYER_AUDIO_VOLUME_HEIGHT);
                        mHandler.sendEmptyMessageDelayed(MSG_PLAYER_AUDIO_VOLUME_HEIGHT, mOnAudioVolumePeriod);
                    }
                } catch (Throwable e) {
                    PlayerLogger.d(TAG, "handle MSG_PLAYER_AUDIO_VOLUME_HEIGHT " + e.getMessage());
                }
            }
        }
    }

    /**
     * Gets cache duration from a local server class found by reflection, for the current rid and
     * URL.
     */
    private class LocalServerHelper {
        private Method mGetFileAvailedSizeMethod;
        private String mRid;
        private String mUrl;

        public LocalServerHelper() {
            try {
                // If the class or method is missing, the method stays null and getCacheDuration
                // uses the controller only.
                Class clazz = Class.forName("net.qihoo.videocloud.LocalServer");
                mGetFileAvailedSizeMethod = clazz.getMethod("getFileAvailedSize", new Class[]{String.class, String.class, int.class, int.class});
            } catch (Throwable e) {

            }
        }

        public long getCacheDuration() {
            long duration = -1;
            if (mGetFileAvailedSizeMethod != null &&
                    !TextUtils.isEmpty(mRid) &&
                    !TextUtils.isEmpty(mUrl)) {
                try {
                    // Calls the static method with rid, URL, current position and duration; a
                    // result of 0 or less makes the code below ask the controller instead.
                    duration = (Integer) mGetFileAvailedSizeMethod.invoke(null, mRid, mUrl, getCurrentPosition(), getDuration());
                    PlayerLogger.v(TAG, "cache duration localserver: " + duration);
                } catch (Exception e) {

                }
            }

            if (duration <= 0 && mPlayerControl != null) {
                duration = mPlayerControl.getCacheDuration();
                PlayerLogger.v(TAG, "cache duration: " + duration);
            }

            return duration;
        }

        /**
         * A null rid disables the local server lookup, as getCacheDuration needs a non-empty rid.
         */
        public void setDataSource(String rid, String url) {
            mRid = rid;
            mUrl = url;
        }
    }

}
