/*
 * Wraps the native JPlayer calls for one player handle, kept in mPlayerId, which an open method
 * sets and close clears. A handle exists only after openLivePlayer, openHls or openVideoUrl
 * returns a nonzero id. Until then many instance methods skip the native call or return a fallback
 * such as -1, 0, false or an empty string. A static list of open ids, shared by all instances,
 * decides when the native side is initialized and released: each open calls handleListInit first,
 * and close calls uninit once the list is empty. The stream identifiers and session id must be set
 * through the setters before a live open, and settings gated on a handle must come after the open.
 */
package com.qihoo.livecloud.play;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.model.MediaInformation;

import java.util.Map;
import java.util.Vector;

public class PlayerControl {
    private static final String TAG = "QHVCPlayer";
    /**
     * Ids of open handles from every instance, stored as decimal strings. It stays null until the
     * first handleListInit call creates it.
     */
    private static volatile Vector<String> handleList;
    /**
     * mSN, mCid and mSid must be non-empty for openLivePlayer, and mSid is also passed to openHls
     * and openVideoUrl. Each starts empty, so the setters must run before an open.
     */
    private String mSN = "";
    private String mCid = "";
    private String mUid = "";
    private String mSid = "";
    /**
     * Passed unchanged to openEx and setSessionEx; no method in this class changes it.
     */
    private String mUri = "http://schedule.example/streamschedule";

    private PlayerCallback mCallback;
    /**
     * Passed to both openEx and setSessionEx; nothing in this class changes it.
     */
    private static int SRC_TYPE = 1001;

    private static final int PREVIEW_DURATION_MAX = 5 * 60 * 1000; // 300000
    /**
     * Set to the stream type by openLivePlayer and read by multipleRegister. close does not reset
     * it, so it keeps the last live stream type.
     */
    private int deputyId = 0;
    /**
     * Native handle of this instance, where 0 means none is open. It is set by the open methods
     * and setPlayerId, and close clears it to 0.
     */
    private long mPlayerId = 0;

    /**
     * Assigned only in the constructor and not reassigned anywhere in this class.
     */
    private JPlayer mPlayer;

    public PlayerControl() {
        mPlayer = new JPlayer();
    }

    /**
     * Static, so it needs neither a handle nor an init call, and it returns the native result code
     * unchanged.
     */
    public static int generateThumbnail(String videoPath, String jpgPath, int w, int h, long pos) {
        PlayerLogger.i(TAG, "JPlayer.genthumb videoPath=" + videoPath + " jpgPath=" + jpgPath + " w=" + w + " h=" + h
                + " pos=" + pos);
        return JPlayer.genthumb(videoPath, jpgPath, w, h, pos);
    }

    public static String getNativeVersion() {
        String version = "0.0.0.0";
        // Any Throwable from the native call, such as a missing native library, leaves the
        // fallback value, which is then logged and returned.
        try {
            version = JPlayer.getNativeVersion();
        } catch (Throwable e) {
            PlayerLogger.e(TAG, "QHVCPlayer, " + e.getMessage());
        }
        PlayerLogger.i(TAG, "player native version: " + version);
        return version;
    }

    // Initializes the native player only when no player handle is open
    private static synchronized void handleListInit() {
        // Trace: on the first call the list is null, so it is created and init runs. With ids such
        // as ["5"] listed, it returns early. After close has emptied the list, init runs again.
        // The method takes the class lock, the same lock close uses.
        if (handleList == null) {
            handleList = new Vector<String>();
            PlayerLogger.i(TAG, "JPlayer.init");
        } else if (handleList.size() > 0) {
            return;
        }
        JPlayer.init();
    }

    public static void setAppContext(Context context) {
        JPlayer.setAppContext(context);
    }

    public void addToGroup(int group) {
        if (mPlayer != null && mPlayerId != 0) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.addtogroup group=" + group);
            JPlayer.addtogroup(mPlayerId, group);
        }
    }

    /**
     * Stops and then closes the native handle, passing wait through to close. If mPlayerId is
     * already 0, both native calls still receive 0, nothing is removed from the list, and uninit
     * runs when no other id is listed.
     */
    public void close(int wait) {
        if (mPlayer == null) return;
        mPlayer.stop(mPlayerId);
        mPlayer.close(mPlayerId, wait);
        synchronized (PlayerControl.class) {
            if (handleList != null) {
                PlayerLogger.i(TAG, mPlayerId, "handle list remove: " + mPlayerId);
                // Vector.remove(Object) drops only the first equal entry. openLivePlayer does not
                // add an id that is already in the list.
                handleList.remove(String.valueOf(mPlayerId));
            }
            // Cleared before the empty check, so the uninit log line below always prints 0 as the
            // id, and later calls on this instance find no handle.
            mPlayerId = 0;

            // uninit runs only once no instance holds a listed id. For example, two open players
            // each need their own close before the native side is released.
            if (handleList == null || handleList.size() == 0) {
                PlayerLogger.i(TAG, mPlayerId, "JPlayer.uninit");
                JPlayer.uninit();
            }
        }
    }

    /**
     * The native call uses the playerId argument, but the gate only checks that this instance has
     * a handle. Any Throwable is dropped silently.
     */
    public void enableAnalyzeSei(long playerId, int enable) {
        if (mPlayer != null && mPlayerId != 0) {
            try {
                mPlayer.enableAnalyzeSei(playerId, enable);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Returns 0 both when no handle is open and when the native call throws, so a caller cannot
     * tell these cases apart from a native 0.
     */
    public int getAVSync(long playerId) {
        int ret = 0;
        if (mPlayer != null && mPlayerId != 0) {
            try {
                ret = JPlayer.getAVSync(playerId);
            } catch (Throwable e) {
            }
        }
        return ret;
    }

    /**
     * Not gated: the native call runs even with no open handle, and its code is returned as is.
     */
    public int getAudioInfo(long playerId, AudioInfo info) {
        return JPlayer.getAudioInfo(playerId, info);
    }

    /**
     * -1 signals that no handle is open, while a thrown error leaves 0.
     */
    public int getAudioVolumeHeight() {
        int ret = 0;
        if (mPlayer != null && mPlayerId != 0) {
            try {
                ret = mPlayer.getAudioVolumeHeight(mPlayerId);
            } catch (Throwable e) {
            }
        } else {
            ret = -1;
        }
        return ret;
    }

    /**
     * Not gated on mPlayerId, so it may query handle 0. Only UnsatisfiedLinkError is caught,
     * giving -1; any other error propagates.
     */
    public long getCacheDuration() {
        long cache_duration = -1;
        if (mPlayer != null) {
            try {
                cache_duration = mPlayer.getCacheDuration(mPlayerId);
            } catch (UnsatisfiedLinkError error) {
            }
        }

        return cache_duration;
    }

    public PlayerCallback getCallback() {
        return mCallback;
    }

    /**
     * Returns an empty string when no handle is open or when the native call throws.
     */
    public String getHwDecoderName() {
        String hwDecodeName = "";
        if (mPlayer != null && mPlayerId != 0) {
            try {
                hwDecodeName = JPlayer.getHwDecoderName(mPlayerId);
            } catch (Throwable e) {
            }
        }
        return hwDecodeName;
    }

    /**
     * Not gated: the native side fills media_info for whatever playerId is given.
     */
    public void getMediaInformation(long playerId, MediaInformation media_info) {
        JPlayer.getMediaInformation(playerId, media_info);
    }

    public long getPlayerId() {
        return mPlayerId;
    }

    /**
     * Returns -1 only when mPlayer is null. Otherwise it returns the native value, even for handle
     * 0, and logs it at verbose level in decimal and hex.
     */
    public long getPosition() {
        long position = -1;
        if (mPlayer != null) {
            long pos_duration = mPlayer.position(mPlayerId);
            position = pos_duration;
            PlayerLogger.v(TAG,
                    "getPosition(pos_duration)=" + pos_duration + "---0x" + Long.toHexString(pos_duration));
        }
        return position;
    }

    /**
     * Returns 0 only when mPlayer is null. A missing handle is not checked, so 0 may go to the
     * native call.
     */
    public int getUseHwDecoder() {
        int ret = 0;
        if (mPlayer == null) return ret;
        return mPlayer.getUseHwDecoder(mPlayerId);
    }

    /**
     * Starts at -1. A Throwable is printed through printStackTrace, and -1 is returned.
     */
    public int getUseLent265dec(long playerId) {
        int ret = -1;
        if (mPlayer != null && mPlayerId != 0) {
            try {
                ret = mPlayer.getUseLent265dec(playerId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Unlike getUseLent265dec, a native error is not caught here and reaches the caller.
     */
    public int getUseQy265dec(long playerId) {
        int ret = -1;
        if (mPlayer != null && mPlayerId != 0) {
            ret = mPlayer.getUseQy265dec(playerId);
        }
        return ret;
    }

    public float getVolume() {
        float ret = -1;
        if (mPlayer != null && mPlayerId != 0) {
            ret = JPlayer.getAudioVolume(mPlayerId);
        }
        return ret;
    }

    public long getcurrentstreamtime() {
        long ret = 0;
        if (mPlayer != null && mPlayerId != 0) {
            ret = JPlayer.getcurrentstreamtime(mPlayerId);
        }
        return ret;
    }

    /**
     * Returns -1 when no handle is open; otherwise it returns the native code unchanged.
     */
    public int initRecorder(String filePath, String fmt, RecordConfig ffConfig) {
        if (mPlayer == null || mPlayerId == 0) return -1;
        PlayerLogger.i(TAG, mPlayerId,
                "JPlayer.initRecorder filePath=" + filePath + " fmt=" + fmt + " config=" + ffConfig);
        return mPlayer.initRecorder(mPlayerId, filePath, fmt, ffConfig);
    }

    public int multipleRegister(int isOpen) {
        // Only isOpen == 1 requires both a handle and a prior live open; any other value reaches
        // the native call even with zeros. For example, after close, isOpen 0 passes mPlayerId 0
        // and the last live stream type as deputyId.
        if (mPlayer == null) return 0;

        if (isOpen == 1) {
            // 打开复用相关判断是否成功调用过
            if (mPlayerId == 0 || deputyId == 0)
                return 0;
        }
        PlayerLogger.i(TAG, mPlayerId,
                "JPlayer.multipleRegister deputyId=" + deputyId + " value=" + isOpen);
        return JPlayer.multipleRegister(mPlayerId, deputyId, isOpen);
    }

    public long openHls(String path, int trustpts, int seekto, boolean isCallBackDecode, int accurateSeekTo) {
        long ret = 0;
        // Runs even when the open fails, so the native side may already be initialized by then.
        // Any existing mPlayerId is overwritten without being closed.
        handleListInit();
        if (mPlayer != null) {
            PlayerLogger.i(TAG, mPlayerId,
                    "JPlayer.openHls url=" + path + " trustPts=" + trustpts + " seekto=" + seekto +
                            " isCallBackDecode=" + isCallBackDecode + " accurateSeekTo=" + accurateSeekTo);
            // The boolean is mapped to 1 or 0, and mSid is passed last.
            ret = mPlayer.openHls(path, trustpts, seekto, isCallBackDecode ? 1 : 0, accurateSeekTo, mSid);
            mPlayerId = ret;
        } else {
            mPlayerId = 0;
        }
        // A 0 result is stored in mPlayerId but is not listed, so it does not keep the native side
        // initialized.
        if (handleList != null && ret != 0)
            handleList.add(String.valueOf(ret));

        return ret;
    }

    public long openLivePlayer(int streamType, int usePrivateSo, int livePrior, Map<String, Object> param) {
        // A live open needs SN, Cid and Sid to be non-empty; Uid may be empty. On rejection
        // a handle that may already be open is kept in mPlayerId so close() can release it.
        if (mPlayer == null || TextUtils.isEmpty(mSN)
                || TextUtils.isEmpty(mCid) || TextUtils.isEmpty(mSid)) {
            return 0;
        }

        // Runs only after the argument check, so a rejected open neither initializes the native
        // side nor changes deputyId.
        handleListInit();
        deputyId = streamType;  // 调用后才允许调用 multipleRegister 复用功能
        long ret = mPlayerId;
        // If a handle is already open, only its session is replaced. The id that comes back
        // overwrites mPlayerId and is added to handleList unless it is already there.
        if (mPlayerId == 0) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.open");
            ret = mPlayer.openEx(mSN, mCid, mUid, mUri, 1, SRC_TYPE, streamType, usePrivateSo, mSid, livePrior, param);
        } else {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.setSession");
            ret = mPlayer.setSessionEx(mPlayerId, mSN, mCid, mUid, mUri, 1, SRC_TYPE, streamType,
                    usePrivateSo, param);
        }
        // A 0 result from either native call leaves mPlayerId at 0, and nothing is listed.
        mPlayerId = ret;
        if (handleList != null && ret != 0 && !handleList.contains(String.valueOf(ret))) {
            handleList.add(String.valueOf(ret));
        }
        return ret;
    }

    /**
     * Same flow as openHls: the native side is initialized if needed, the id is stored, and it is
     * listed only when nonzero. mSid and the constant 1 go to the native open.
     */
    public long openVideoUrl(String path) {
        long ret = 0;
        handleListInit();
        if (mPlayer != null) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.openVideoUrl");
            ret = mPlayer.openVideoUrl(path, mSid, 1);
            mPlayerId = ret;
        } else {
            mPlayerId = 0;
        }
        if (handleList != null && ret != 0)
            handleList.add(String.valueOf(ret));
        return ret;
    }

    /**
     * No handle check: the native result is returned, and -1 appears only when mPlayer is null.
     */
    public int pause(int pause) {
        if (mPlayer != null) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.pause = " + pause);
            return mPlayer.pause(mPlayerId, pause);
        }
        return -1;
    }

    public void playSound() {
        if (mPlayer != null) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.playSound");
            mPlayer.playSound(mPlayerId);
        }
    }

    public void playerSetting(PlayerSettings settings) {
        if (mPlayer != null && settings != null) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.playerSetting");
            JPlayer.playerSetting(mPlayerId, settings);
        }
    }

    public int resumeCache() {
        int ret = -1;
        if (mPlayer != null && mPlayerId != 0) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.resumeCache");
            ret = JPlayer.resumeCache(mPlayerId);
        }
        return ret;
    }

    public int seekTo(int msec) {
        if (mPlayer != null) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.seekTo = " + msec);
            return mPlayer.seekTo(mPlayerId, msec);
        }
        return -1;
    }

    /**
     * When isPreciseSeek is true, it uses seekToAccurate with 1 as the last argument; when false,
     * it behaves exactly like seekTo(int).
     */
    public int seekTo(int msec, boolean isPreciseSeek) {
        if (mPlayer != null) {
            if (isPreciseSeek) {
                PlayerLogger.i(TAG, mPlayerId, "JPlayer.seekToAccurate = " + msec);
                return mPlayer.seekToAccurate(mPlayerId, msec, 1);
            } else {
                PlayerLogger.i(TAG, mPlayerId, "JPlayer.seekTo = " + msec);
                return mPlayer.seekTo(mPlayerId, msec);
            }
        }
        return -1;
    }

    public void setCacheFilePath(String filePathPrefix, long maxCacheDuration, long maxCacheFileSize) {
        // Ignored silently without a handle, so it has effect only after an open.
        if (mPlayer == null || mPlayerId == 0) return;
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.setCacheFilePath filePath=" + filePathPrefix
                + " maxCacheDuration=" + maxCacheDuration + " maxCacheFileSize=" + maxCacheFileSize);
        JPlayer.setCacheFilePath(mPlayerId, filePathPrefix, maxCacheDuration, maxCacheFileSize);
    }

    /**
     * The callback is stored first and then registered under the current mPlayerId. If called
     * before an open, 0 is passed, yet getCallback still returns the stored callback.
     */
    public void setCallback(PlayerCallback cb) {
        if (mPlayer == null) return;
        mCallback = cb;
        mPlayer.setPlayerCallback(mPlayerId, cb);
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    public void setDecryptKey(long playerId, String path, int size) {
        if (mPlayer != null && mPlayerId != 0) {
            try {
                mPlayer.setDecryptKey(playerId, path, size);
            } catch (Throwable e) {
            }
        }
    }

    public void setHalfDisplay(int mode) {
        if (mPlayer == null) return;
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.halfDisplay = " + mode);
        JPlayer.halfDisplay(mPlayerId, mode);
    }

    public void setInBackground(boolean inBackground) {
        if (mPlayer != null && mPlayerId != 0) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.inBackground = " + inBackground);
            JPlayer.inBackground(mPlayerId, inBackground);
        }
    }

    @Deprecated
    public void setLogPrint(int openPlayerLog, int openFFLog, String path) {
        if (mPlayer == null) return;
        mPlayer.setLogPrint(openPlayerLog, openFFLog, path);
    }

    public void setMute(boolean enable) {
        if (mPlayer == null) return;
        PlayerLogger.i(TAG, mPlayerId, "JPlayer.setMute: " + enable);
        mPlayer.setMute(mPlayerId, enable);
    }

    public void setPlayBackRate(float rate) {
        if (mPlayer != null && mPlayerId != 0) {
            PlayerLogger.i(TAG, "JPlayer.setPlayBackRate rate=" + rate);
            mPlayer.setPlayBackRate(mPlayerId, rate);
        }
    }

    public void setPlayMode(int mode) {
        if (mPlayer != null && mPlayerId != 0) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.setPlayMode mode=" + mode);
            JPlayer.setPlayMode(mPlayerId, mode);
        }
    }

    /**
     * Replaces the handle without touching handleList or the native side, so a later close stops,
     * closes and unlists whatever id is set here.
     */
    public void setPlayerId(long playerId) {
        mPlayerId = playerId;
    }

    /**
     * Non-positive durations are ignored, and larger ones are clamped: 400000 becomes 300000,
     * while 120000 passes as is. The gate checks this instance's handle, but the native call uses
     * playerId.
     */
    public void setPreviewDuration(long playerId, int duration) {
        if (mPlayer != null && mPlayerId != 0) {
            if (duration <= 0) {
                return;
            }

            if (duration > PREVIEW_DURATION_MAX) {
                duration = PREVIEW_DURATION_MAX;
            }

            PlayerLogger.i(TAG, mPlayerId,
                    "setPreviewDuration: " + playerId + " , " + duration);
            JPlayer.setPreviewDuration(playerId, duration);
        }
    }

    public void setReferer(long playerId, String referer) {
        if (mPlayer != null && mPlayerId != 0) {
            try {
                mPlayer.setReferer(playerId, referer);
            } catch (Throwable e) {
            }
        }
    }

    public void setSN(String sn) {
        mSN = sn;
    }

    public void setSid(String s) {
        mSid = s;
    }

    public void setStreamType(int streamType) {
        if (mPlayer != null && mPlayerId != 0) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.setStreamType streamType=" + streamType);
            JPlayer.setStreamType(mPlayerId, streamType);
        }
    }

    /**
     * playerId and view go straight to the native call without any gate; mPlayerId appears only in
     * the log.
     */
    public void setSurface(String view, long playerId, Surface surface) {
        PlayerLogger.i(TAG, mPlayerId,
                "JPlayer.setSurface from=" + view + " playerId=" + playerId + " surface=" + surface);
        JPlayer.setSurface(view, playerId, surface);
    }

    public void setTransport(int transport) {
        if (mPlayer != null && mPlayerId != 0) {
            try {
                PlayerLogger.i(TAG, mPlayerId, "JPlayer.setTransport protocol=" + transport);
                JPlayer.setTransport(mPlayerId, transport);
            } catch (Throwable e) {
            }
        }
    }

    @Deprecated
    public void setTransportLog(String value) {
        if (mPlayer == null) return;
        mPlayer.setTransportLog(value);
    }

    public void setTrustPts(int enable) {
        if (mPlayer != null) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.trustPts trustPts = " + enable);
            mPlayer.trustPts(mPlayerId, enable);
        }
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    /**
     * No handle check, so 0 may be passed. Errors from the native call are logged, not rethrown.
     */
    public void setUseHwDecoderPriority(int priorityvalue, int hwDecodeType, String pkgName) {
        if (mPlayer == null) return;
        PlayerLogger.i(TAG, mPlayerId,
                "QHVCPlayer JPlayer.setUseHwDecoderPriority flags=" + priorityvalue +
                        " hwDecodeType=" + hwDecodeType + " packageNames=" + pkgName);
        try {
            mPlayer.setUseHwDecoderPriorityEx(mPlayerId, priorityvalue, hwDecodeType, pkgName);
        } catch (Throwable t) {
            PlayerLogger.e(TAG, "JPlayer.setUseHwDecoderPriority. " + t.getMessage());
        }
    }

    public void setUseLent265SoPath(long playerId, String path) {
        if (mPlayer != null && mPlayerId != 0) {
            try {
                PlayerLogger.i(TAG, mPlayerId, "JPlayer.setUseLent265SoPath playerId=" + playerId +
                        " lent265soPath=" + path);
                mPlayer.setUseLent265SoPath(playerId, path);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void setUseLent265dec(long playerId, int isUse) {
        if (mPlayer != null && mPlayerId != 0) {
            try {
                PlayerLogger.i(TAG, mPlayerId, "JPlayer.setUseLent265dec playerId=" + playerId +
                        " flags=" + isUse);
                mPlayer.setUseLent265dec(playerId, isUse);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void setUseQy265dec(long playerId, int priorityvalue) {
        if (mPlayer != null && mPlayerId != 0) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.setUseQy265dec flags=" + priorityvalue);
            mPlayer.setUseQy265dec(playerId, priorityvalue);
        }
    }

    public void setVolume(float volume) {
        if (mPlayer != null && mPlayerId != 0) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.setAudioVolume volume=" + volume);
            JPlayer.setAudioVolume(mPlayerId, volume);
        }
    }

    /**
     * Returns the native result, and false only when mPlayer is null.
     */
    public boolean snapshot(String path) {
        boolean ret = false;
        if (mPlayer != null) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.snapshot path = " + path);
            return mPlayer.snapshot(mPlayerId, path);
        }
        return ret;
    }

    /**
     * Returns mPlayerId even when startLiveEx throws, so a nonzero result means a handle exists,
     * not that the start succeeded. 0 means no handle is open.
     */
    public long startLive(Map<String, Object> param) {
        long ret = 0;
        if (mPlayer != null && mPlayerId != 0) {
            try {
                PlayerLogger.i(TAG, mPlayerId, "JPlayer.startLiveEx param=" + param);
                mPlayer.startLiveEx(mPlayerId, param);
            } catch (Throwable e) {
            }
            ret = mPlayerId;
        }
        return ret;
    }

    public void startRecordAAC(Object data, int size, long pts) {
        // Null data returns early; size and pts pass to the native call as given.
        if (mPlayer == null || mPlayerId == 0 || data == null) return;
        PlayerLogger.i(TAG, mPlayerId,
                "JPlayer.startRecordAAC buffer=" + data + " size=" + size + " time=" + pts);
        JPlayer.startRecordAAC(mPlayerId, data, size, pts);
    }

    public int startRecorder() {
        if (mPlayer != null && mPlayerId != 0) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.startRecorder");
            return mPlayer.startRecorder(mPlayerId);
        }
        return -1;
    }

    /**
     * Returns -1 without a handle. The nTimeoutMs value appears in the log under the label
     * forceStop.
     */
    public int stopCache(long[] playerIds, int nTimeoutMs) {
        int ret = -1;
        if (mPlayer != null && mPlayerId != 0) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.stopCache forceStop=" + nTimeoutMs);
            ret = JPlayer.stopCache(mPlayerId, playerIds, nTimeoutMs);
        }
        return ret;
    }

    public void stopRecordAAC() {
        if (mPlayer != null && mPlayerId != 0) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.stopRecordAAC");
            JPlayer.stopRecordAAC(mPlayerId);
        }
    }

    public int stopRecorder() {
        if (mPlayer != null && mPlayerId != 0) {
            PlayerLogger.i(TAG, mPlayerId, "JPlayer.stopRecorder");
            return mPlayer.stopRecorder(mPlayerId);
        }
        return -1;
    }

    /**
     * Returns -1 when no handle is open or the native call throws. buf is a long passed straight
     * through, and playerId rather than mPlayerId selects the target.
     */
    public int writeStream(long playerId, int streamtype, long buf, int size, long flags, long pos, int ptsmode, long reserved) {
        int ret = -1;
        if (mPlayer != null && mPlayerId != 0) {
            try {
                ret = JPlayer.writeStream(playerId, streamtype, buf, size, flags, pos, ptsmode, reserved);
            } catch (Throwable e) {
            }
        }
        return ret;
    }
}
