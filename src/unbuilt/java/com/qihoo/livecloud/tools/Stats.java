/*
 * Bridges the app to a native statistics library ("transcore") and keeps the shared process-wide
 * state that reporting needs: the application context, bid, app version and mid held in static
 * fields. coreOnAppStart stores that state and loads the library. It then runs native
 * initialisation at once, or queues it with RunnableManager until isSoLoaded reports the library
 * usable. Only after native initialisation succeeds does mJniInit become true. Most session and
 * stat methods check both mJniInit and isSoLoaded and do nothing when either fails. The
 * notifyWithJniOrAndroid variants instead fall back to building and sending a plain HTTP GET from
 * Java.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.livecloud.network.HttpCallBack;
import com.qihoo.livecloud.network.LCHttpGet;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.network.NetworkStateMonitor;
import com.qihoo.livecloud.settings.GPWebrtcSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class Stats {
    public static final String TAG = "LiveCloud_Stats";
    /**
     * SDK version reported as "sdk_ver" through getVersion; it is separate from the native version
     * that getNativeVersion reads from the library.
     */
    private static final String VERSION = "2.3.0.20021901";
    public static final String SESSION_PARAM_APP_PACKANGE_NAME = "package";
    public static final String SESSION_PARAM_SO_VERSION = "so_ver";
    public static final String SESSION_PARAM_MODULE = "module";
    public static final String SESSION_PARAM_MODULE_VERSION = "sdk_ver";
    /**
     * Application-scoped context set by coreOnAppStart or notifyAppStart; it is null before either
     * runs, which is why readers such as getCommonUrlParam check it before asking for the package
     * name.
     */
    private static Context mContext = null;
    /**
     * Caller identity values set by the public coreOnAppStart; getCommonUrlParam and
     * notifyWithoutJni read them, and they stay null until that call.
     */
    private static String mBid = null;
    private static String mAppVer = null;
    private static String mMid = null;
    /**
     * Network-change type codes for networkChange; the connectivity listener registered at start
     * only ever passes NC_TYPE_OTHERS.
     */
    public static final int NC_TYPE_TOWIFI = 0;
    public static final int NC_TYPE_OTHERS = 1;
    /**
     * Value that checkParam substitutes for null or empty strings before they reach native code.
     */
    public static final String DEFULT_EMPTY = "";
    /**
     * Set to true only once native coreonappstart returns without throwing; together with
     * isSoLoaded it gates the session and stat calls.
     */
    private static boolean mJniInit = false;

    static {
        // Starts loading the native library when the class is first initialised, so it may already
        // be available before coreOnAppStart runs.
        loadLibrary();
    }

    /**
     * Maps null and "" to DEFULT_EMPTY so native methods never receive null; for example,
     * checkParam(null) returns "" and checkParam("abc") returns "abc".
     */
    private static synchronized String checkParam(String param) {
        return TextUtils.isEmpty(param) ? DEFULT_EMPTY : param;
    }

    /**
     * 文件：Stats.java
     * 描述：初始化livecloud库
     *
     * @param context app context 用于一些上下文操作
     * @param bid 开发商标识
     * @param ver app版本
     * @param mid 开发商终端标识
     * @param urlCloudControl 云控地址
     */
    @Deprecated
    public static void coreOnAppStart(Context context, String bid, String ver, String mid, String urlCloudControl) {
        // Keeps the older signature by delegating with cloud control enabled.
        coreOnAppStart(context, bid, ver, mid, urlCloudControl, true);
    }

    /**
     * @param context          app context 用于一些上下文操作
     * @param bid              开发商标识
     * @param ver              app版本
     * @param mid              开发商终端标识
     * @param urlCloudControl  云控地址
     * @param enableCloudControl 是否启用云控
     */
    public static void coreOnAppStart(Context context, String bid, String ver, String mid, String urlCloudControl, boolean enableCloudControl) {
        // Stores the application context rather than the passed one, so the static field does not
        // hold on to a shorter-lived context.
        mContext = context.getApplicationContext();
        mBid = bid;
        mAppVer = ver;
        mMid = mid;
        // Asks for the library again; isSoLoaded below decides whether initialisation can run now.
        loadLibrary();
        // Captures the arguments so that a deferred run uses the values from this call;
        // enableCloudControl is captured from the enclosing method.
        class StartRunnable implements Runnable {
            private String bid;
            private String ver;
            private String mid;
            private String urlCc;

            StartRunnable(String bid, String ver, String mid, String urlCloudControl) {
                this.bid = bid;
                this.ver = ver;
                this.mid = mid;
                this.urlCc = urlCloudControl;
            }

            public void run() {
                Logger.i(TAG, "coreOnAppStart: runnable run");
                coreOnAppStart(this.bid, this.ver, this.mid, urlCc, enableCloudControl);
            }
        }
        StartRunnable runnable = new StartRunnable(bid, ver, mid, urlCloudControl);
        // When the library is usable, initialisation runs synchronously on the caller's thread;
        // otherwise it is queued with RunnableManager and mJniInit stays false until it actually
        // runs.
        if (isSoLoaded()) {
            runnable.run();
        } else {
            Logger.i(TAG, "coreOnAppStart: no so");
            RunnableManager.getInstance().addRunnable(runnable);
        }
    }


    /**
     * Performs the native start-up and then wires cloud control and network monitoring; every
     * later step depends on the native call at the top succeeding.
     */
    private static void coreOnAppStart(final String bid, String ver, String mid, String urlCloudControl, boolean enableCloudControl) {
        String model = Build.MODEL;
        // Device string in the form release_brand_model, for example "10_Brand_Model";
        // getCommonUrlParam and notifyWithoutJni build the same format.
        String os = Build.VERSION.RELEASE + "_" + Build.BRAND + "_" + Build.MODEL;
        //异步初始化LogEntry
        new Thread(new Runnable() {
            @Override
            public void run() {
                // LogEntry is initialised on its own thread, so the logGetTransportId call just
                // below may run before this finishes.
                LogEntry.init(mContext, bid);
            }
        }).start();

        Logger.iif(LogEntry.logGetTransportId(), TAG, "coreOnAppStart bid=%s, ver=%s, mid=%s, urlCc=%s, os=%s", bid, ver, mid, urlCloudControl, os);
        Map<String, Object> params = new HashMap<>();
        // Extra device fields are passed to native code as a map, with values URL-safe encoded.
        params.put("brand", UrlSafeEncode.encode(Build.BRAND));
        params.put("sys_ver", UrlSafeEncode.encode(Build.VERSION.RELEASE));
        try {
            // Null or empty strings are normalised here, while the pid is fixed to "android".
            Stats.coreonappstart(Stats.checkParam(bid), "android", Stats.checkParam(ver), os, Stats.checkParam(mid), model, Stats.checkParam(urlCloudControl), params);
        } catch (Throwable t) {
            // A native failure is reported and then rethrown, so mJniInit stays false and none of
            // the cloud-control or network setup below runs.
            SoErrorReport.report("coreOnAppStart", -1, false, false);
            throw t;
        }
        mJniInit = true;
        // Only when cloud control is enabled are the codec settings fetched and the WebRTC
        // settings loaded; the manager below still receives the flag and loads its config either
        // way.
        if (enableCloudControl) {
            setCodecInfo(bid, ver, mid, urlCloudControl);
            GPWebrtcSettings.getInstance().loadConfig(mContext);
        }
        CloudControlManager.getInstance().setEnableCloudControl(enableCloudControl);
        CloudControlManager.getInstance().loadConfig(mContext, urlCloudControl, bid, ver, new CloudControlManager.updateConfigCallback() {
            @Override
            public void updateConfigFinish() {
                // When a config update completes, the latest JSON is parsed again; if parsing
                // yields a result, file logging is switched on whenever write_file_log is
                // non-zero, and the parsed object is pushed to native code.
                CloudControlTrans cloudControlTrans = CloudControlTrans.fromJsonString(CloudControlManager.getInstance().getConfigJson());
                if (cloudControlTrans != null) {
                    Logger.LOG_WRITE_FILE_LOG_ENABLE = cloudControlTrans.write_file_log != 0;
                    Stats.setCloudControlTrans(cloudControlTrans);
                }
            }
        });

        // Seeds the native side with a placeholder network type until the listener reports a real
        // one.
        Stats.notifySetNetworkType("unkown");
        NetworkStateMonitor.getInstance().registerNetworkChangeListener(mContext, new NetworkStateMonitor.NetworkChangeListener() {
            @Override
            public void onNetworkChange(NetworkInfo networkInfo, String networkType) {
                // A connected or connecting network triggers networkChange with NC_TYPE_OTHERS; a
                // disconnect is only logged.
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    Logger.d(TAG, "LiveCloud_Stats, is connected, call networkChange!!");
                    Stats.networkChange(Stats.NC_TYPE_OTHERS);
                } else {
                    Logger.d(TAG, "LiveCloud_Stats, not connect");
                }
                // The type string is forwarded only when it is non-empty, so the previous value
                // stays in effect otherwise.
                if (!TextUtils.isEmpty(networkType)) {
                    Stats.notifySetNetworkType(networkType);
                }
            }
        });
    }

    private static native void coreonappstart(String bid, String pid, String ver, String os, String mid, String model,
                                              String urlCc, Map<String, Object> params);

    /**
     * Forwards straight to native code with no mJniInit or isSoLoaded check; an unbound native
     * method throws UnsatisfiedLinkError to the caller.
     */
    public static void coreOpenLuaLib(String openLuaLib) {
        coreopenlualib(openLuaLib);
    }

    private static native void coreopenlualib(String openLuaLib);

    public static void coreOpenUdxLib(String openUdxLib) {
        coreopenudxlib(openUdxLib);
    }

    private static native void coreopenudxlib(String openUdxLib);

    public static native String decrypt(byte[] data);


    /*
    解密配置
     */
    public static String decryptConfig(byte[] data) {
        // Thin wrapper that returns whatever the native decrypt produces for the given bytes.
        return Stats.decrypt(data);
    }

    public static native String getak();

    public static native String getsk();


    public static native String getSign(String data);


    public static String getBid() {
        return mBid;
    }


    /**
     * 公共url参数：设备信息、版本、时间戳和随机数等
     * @return Map - url param
     */
    public static Map<String, String> getCommonUrlParam() {
        // Builds the common query map: identity values and version strings pass through
        // Uri.encode, "tm" holds the current time in milliseconds, and "r" holds a random int in
        // [0, Integer.MAX_VALUE). Any throwable is swallowed, and the map is returned with
        // whatever entries were added before the failure.
        Map<String, String> param = new HashMap<>();
        try {
            StringBuffer buf = new StringBuffer();
            buf.append(android.os.Build.VERSION.RELEASE);
            buf.append("_");
            buf.append(android.os.Build.BRAND);
            buf.append("_");
            buf.append(android.os.Build.MODEL);
            param.put("bid", Uri.encode(mBid));
            param.put("pid", "android");
            param.put("ver", Uri.encode(mAppVer));
            param.put("sdk_ver", Uri.encode(getVersion()));
            param.put("c_ver", Uri.encode(getNativeVersion()));
            param.put("mid", Uri.encode(mMid));
            param.put("os", Uri.encode(buf.toString()));
            param.put("tm", String.valueOf(System.currentTimeMillis()));
            param.put("r", "" + (new Random()).nextInt(Integer.MAX_VALUE));
            if (mContext != null)
                param.put("package", mContext.getPackageName());
        } catch (Throwable th) {
        }
        return param;
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getNativeVersion() {
        String version = "0.0.0.0";
        try {
            version = getversion();
        } catch (Throwable t) {
            Logger.e(TAG, "LiveCloud_Stats, " + t.getMessage());
        }
        return version;
    }

    public static String getVersion() {
        return VERSION;
    }

    private static native String getversion();


    /**
     * The library counts as usable only if LocalSoLoadManager has finished its check and a trial
     * native getversion call succeeds; any throwable from that call yields false. The native probe
     * runs on every call.
     */
    public static boolean isSoLoaded() {
        boolean isApkCheckFinish = LocalSoLoadManager.isApkCheckFinish();

        if (!isApkCheckFinish)
            return false;

        try {
            getversion();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void loadLibrary() {
        // Delegates loading to LocalSoLoadManager, which the isApkCheckFinish check in isSoLoaded
        // also consults.
        LocalSoLoadManager.getInstance().loadSo("transcore");
    }

    public static void networkChange(int type) {
        // Ungated pass-through to native code, also called by the connectivity listener set up at
        // start.
        networkchange(type);
    }

    private static native void networkchange(int type);


    /**
     * 增加附加参数
     */
    public static boolean notifyAddExtParams(String sid, Map<String, String> params) {

        // Encodes params as "&key=value" pairs, with keys raw and values URL-safe encoded, so {a:
        // "1"} becomes "&a=1". Unlike notifyCommonStat, empty keys and values are not filtered
        // out. Returns false when the gate fails or the native call throws.
        if (mJniInit && isSoLoaded()) {
            StringBuilder builder = new StringBuilder();
            if (null != params) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.append("&");
                    builder.append(entry.getKey());
                    builder.append("=");
                    builder.append(UrlSafeEncode.encode(entry.getValue()));
                }
            }
            String kvStr = builder.toString();
            Logger.iif(LogEntry.logGetTransportId(), TAG, "notifyAddExtParams sid : " + sid + " params : " + kvStr);
            try{
                notifyaddextparams(checkParam(sid), checkParam(kvStr));
                return true;
            }catch (Throwable e){
                return false;
            }

        } else {
            return false;
        }
    }

    private static native void notifyaddextparams(String sid, String params);

    @Deprecated
    public static void notifyAppStart(Context context, String profile, String appVer, String systemVer, String uid, String urlPro) {
        // Older start path: it sets only the context and does not set mBid, mAppVer, mMid or
        // mJniInit. It builds os from the caller's systemVer and calls native code directly, with
        // no isSoLoaded check and pid "ANDROID".
        mContext = context.getApplicationContext();
        loadLibrary();
        String os = systemVer + "_" + Build.BRAND + "_" + Build.MODEL;
        Logger.iif(LogEntry.logGetTransportId(), TAG, "notifyAppStart"
                + " bid : " + profile
                + " ver : " + appVer
                + " os : " + os
                + " mid : " + uid
                + " urlCc : " + urlPro);
        setCodecInfo(profile, appVer, uid, urlPro);
        notifyappstart(checkParam(profile),
                "ANDROID",
                checkParam(appVer),
                checkParam(os),
                checkParam(uid),
                checkParam(urlPro),
                null);

    }

    private static native void notifyappstart(String bid, String ostr, String ver, String osver, String mid, String urlCc,
                                              Map<String, Object> params);

    private static native void notifycommonstat(String sid, String bsid, int stat, int errno, String msg);

    /**
     * Passes all strings to native code unchanged, without checkParam, and silently does nothing
     * if the gate fails.
     */
    public static void notifyCommonStat(String sid, String pro, int status, int errorCode, String params) {

        if (mJniInit && isSoLoaded()) {
            notifycommonstat(sid, pro, status, errorCode, params);
        }

    }

    /**
     * Skips map entries whose key or value is empty, then sends the remaining "&key=value" string;
     * for example {a: "1", b: ""} yields "&a=1".
     */
    public static void notifyCommonStat(String sessionId, String profile, int status, int errorCode, Map<String, String> params) {
        if (mJniInit && isSoLoaded()) {
            StringBuilder builder = new StringBuilder();
            if (null != params) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        builder.append("&");
                        builder.append(entry.getKey());
                        builder.append("=");
                        builder.append(UrlSafeEncode.encode(entry.getValue()));
                    }
                }
            }
            String kvStr = builder.toString();
            Logger.d(TAG, "notifyCommonStat kvStr= " + kvStr);
            notifycommonstat(sessionId, profile, status, errorCode, kvStr);
        }
    }

    private static native void notifycommonstatex(String sid, String bid, String ver, String os, String osver, int type, int errno, String msg);

    /**
     * Same encoding as notifyCommonStat, plus a trailing package-name pair when a context is set;
     * every string argument passes through checkParam.
     */
    private static void notifyCommonStatEx(String sid, String bid, String ver, String os, String osver, int type, int errno, Map<String, String> msg) {
        if (mJniInit && isSoLoaded()) {
            StringBuilder builder = new StringBuilder();
            if (null != msg) {
                for (Map.Entry<String, String> entry : msg.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        builder.append("&");
                        builder.append(entry.getKey());
                        builder.append("=");
                        builder.append(UrlSafeEncode.encode(entry.getValue()));
                    }
                }
            }
            if (mContext != null) {
                builder.append("&").append(SESSION_PARAM_APP_PACKANGE_NAME).append("=").append(mContext.getPackageName());
            }
            String kvStr = builder.toString();
            Logger.d(TAG, "notifyCommonStat kvStr= " + kvStr);
            notifycommonstatex(checkParam(sid), checkParam(bid), checkParam(ver), checkParam(os), checkParam(osver), type, errno, checkParam(kvStr));
        }
    }

    private static native void notifycpugpustatus(double cpuStatus, double gpuStatus);

    /**
     * Only the logging depends on LOG_ENABLE; the native call runs unconditionally, with no
     * mJniInit gate.
     */
    public static void notifyCpuGpuStatus(double cpuStatus, double gpuStatus) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyCpuGpuStatus"
                    + " cpuStatus=" + cpuStatus
                    + " gpuStatus=" + gpuStatus);
        }
        notifycpugpustatus(cpuStatus, gpuStatus);
    }

    private static native void notifygpszoneinfo(double longitude, double latitude);

    public static void notifyGpsZoneInfo(double longitude, double latitude) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyGpsZoneInfo"
                    + " longitude : " + longitude
                    + ", latitude : " + latitude);
        }
        notifygpszoneinfo(longitude, latitude);
    }

    public static void notifyOriginalUrl(String url, String privateKey, TreeMap<String, String> param) {

        // Does nothing unless the URL, the key and at least one parameter are present.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(privateKey) || param == null || param.size() <= 0) {
            return;
        }
        Map<String, String> urlParamMap = new HashMap<>();
        StringBuilder str = new StringBuilder();
        // The TreeMap iterates keys in sorted order, which keeps the signed string deterministic.
        // Entries with an empty key or value are left out of both the signature and the query.
        for (Map.Entry<String, String> entry : param.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                str.append(entry.getKey());
                str.append("=");
                str.append(entry.getValue());

                // Query values are URL-safe encoded, but the signed string uses the raw values.
                urlParamMap.put(entry.getKey(), UrlSafeEncode.encode(entry.getValue()));
            }
        }
        // Pairs are joined with no separators and the private key is appended; for example {a:
        // "1", b: "2"} with key "k" signs "a=1b=2k". The SHA-1 result goes in the "Sign" request
        // header.
        String value = str.toString() + privateKey;
        String sign = SHA1Util.SHA1(value.getBytes());
        Map<String, String> requestPropertyMap = new HashMap<>();
        requestPropertyMap.put("Sign", sign);

        LiveCloudHttpParam httpParam = new LiveCloudHttpParam();
        httpParam.setParameter(urlParamMap);
        httpParam.setRequestProperty(requestPropertyMap);
        Logger.d(TAG, "LiveCloud_Stats, notifyOriginalUrl. server=" + url + ", sign=" + sign);
        // The request result is only logged; nothing is returned to the caller.
        new LCHttpGet(url, httpParam, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                Logger.d(TAG, "LiveCloud_Stats, notifyOriginalUrl. success. result=" + result);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                Logger.d(TAG, "LiveCloud_Stats, notifyOriginalUrl. fail." + " errCode=" + errCode + ", errMsg=" + errMsg);
            }

            @Override
            public void onProgressAdd(int bytes) {

            }
        }).get();
    }

    private static native void notifyrtcmergestreamstatus(String sessionId, String statusList, StatsRtcCallback callback);

    public static void notifyRtcMergeStreamStatus(String sessionId, String statusList, StatsRtcCallback callback) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "LiveCloud_Stats, notifyRtcMergeStreamStatus "
                    + " sessionId=" + sessionId
                    + " kvList=" + statusList);
        }
        // The callback is passed to native code as given, while the two strings are normalised by
        // checkParam.
        notifyrtcmergestreamstatus(checkParam(sessionId), checkParam(statusList), callback);
    }

    private static native void notifyrtcstreamstatus(String sessionId, String statusList, StatsRtcCallback callback);

    public static void notifyRtcStreamStatus(String sessionId, String statusList, StatsRtcCallback callback) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "LiveCloud_Stats, notifyRtcStreamStatus "
                    + " sessionId=" + sessionId
                    + " kvList=" + statusList);
        }
        notifyrtcstreamstatus(checkParam(sessionId), checkParam(statusList), callback);
    }

    private static native void notifysetnetworktype(String networkType);

    public static void notifySetNetworkType(String networkType) {
        // No checkParam is applied here; start-up calls it with a placeholder and the connectivity
        // listener only with non-empty types.
        notifysetnetworktype(networkType);
    }

    private static native void notifyshortvideoupload(String key);

    public static void notifyShortvideoUpload(String key) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyShortvideoUpload"
                    + " info=" + key);
        }
        notifyshortvideoupload(key);
    }

    private static native void notifytriggercloud(String bid, String ver);

    public static void notifyTriggerCloud(String bid, String ver) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyTriggerCloud"
                    + " bid : " + bid
                    + " ver : " + ver);
        }
        // Refreshes the cloud-control config through CloudControlManager rather than calling
        // native notifytriggercloud; bid and ver are only logged.
        CloudControlManager.getInstance().updateGodSeesConfig();
    }

    private static native void notifyuploaddata(String key, int type, UploadDataInfo uploadDataInfo);

    public static void notifyUploadData(String sessionId, int type, UploadDataInfo uploadDataInfo) {
        // Gated like the session methods; when the gate fails, nothing is sent and nothing signals
        // it.
        if (mJniInit && isSoLoaded()) {
            if (Logger.LOG_ENABLE) {
                Logger.d(TAG, "LiveCloud_Stats, notifyUploadData"
                        + " sid=" + sessionId
                        + " type=" + type);
                Logger.d(TAG, "LiveCloud_Stats, " + "uploadDataInfo: " + uploadDataInfo.toString());
            }
            notifyuploaddata(sessionId, type, uploadDataInfo);
        }
    }

    private static native void notifywifiquality(int signalLevel);

    public static void notifyWifiQuality(int signalLevel) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyWifiQuality"
                    + " quality=" + signalLevel);
        }
        notifywifiquality(signalLevel);
    }

    public static void notifyWithJniOrAndroid(String eid, String bsid, String st, int er, Map<String, String> msg) {
        boolean isNotifyed = false;
        if (mJniInit && isSoLoaded()) {
            try {
                // Makes a one-off session id from the MD5 of the current time plus a random int,
                // then runs a full start, stat, stop and destroy cycle for that single event.
                String sessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
                Stats.sessionStart(sessionId, null, null, NetUtil.getNetworkTypeName(Stats.getContext()), null, msg);
                // st must parse as an integer; a NumberFormatException is caught below and the
                // event is sent through the HTTP fallback instead.
                Stats.notifycommonstat(sessionId, bsid, Integer.valueOf(st), er, "");
                Stats.sessionStop(sessionId);
                Stats.sessionDestroy(sessionId);
                isNotifyed = true;
            } catch (Throwable th) {
            }
        }
        // The HTTP fallback runs when the gate fails or any step above threw, because isNotifyed
        // is set only after the whole sequence completes.
        if (!isNotifyed) {
            notifyWithoutJni(eid, bsid, st, er, msg);
        }
    }

    public static void notifyWithJniOrAndroidEx(String eid, String bsid, String st, int er, Map<String, String> msg) {
        boolean isNotifyed = false;
        if (mJniInit && isSoLoaded()) {
            try {
                String sessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
                String netWorkType = NetUtil.getNetworkTypeName(Stats.getContext());
                // Sends the event in a single native call: the network type goes in the os slot
                // and bsid in the osver slot, with bid and ver left null for checkParam to turn
                // into "".
                Stats.notifyCommonStatEx(sessionId, null, null, netWorkType, bsid, Integer.valueOf(st), er, msg);
                isNotifyed = true;
            } catch (Throwable th) {
            }
        }
        if (!isNotifyed) {
            notifyWithoutJni(eid, bsid, st, er, msg);
        }
    }

    /**
     * Java-only reporting path. It is skipped when the current cloud-control config sets
     * no_stats_upload to 1, and any throwable is swallowed.
     */
    public static void notifyWithoutJni(String eid, String bsid, String st, int er, Map<String, String> msg) {
        try {
            CloudControlTrans cloudControlTrans = CloudControlTrans.fromJsonString(CloudControlManager.getInstance().getConfigJson());
            if (cloudControlTrans != null && cloudControlTrans.no_stats_upload == 1) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            if (null != msg) {
                for (Map.Entry<String, String> entry : msg.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        builder.append("&");
                        builder.append(entry.getKey());
                        builder.append("=");
                        builder.append(UrlSafeEncode.encode(entry.getValue()));
                    }
                }
            }
            StringBuffer strURL = new StringBuffer();
            strURL.append("http://qos.live.example/vc.gif?");
            strURL.append("&bid=");
            // bid, ver and mid are appended without encoding, unlike the os value and the msg
            // values.
            strURL.append(mBid);
            strURL.append("&pid=");
            strURL.append("android");
            strURL.append("&ver=");
            strURL.append(mAppVer);
            strURL.append("&c_ver=");
            strURL.append(Stats.getNativeVersion());
            strURL.append("&os=");
            strURL.append(UrlSafeEncode.encode(android.os.Build.VERSION.RELEASE + "_" + android.os.Build.BRAND + "_" + android.os.Build.MODEL));
            strURL.append("&mid=");
            strURL.append(mMid);
            strURL.append("&tm=");
            strURL.append(System.currentTimeMillis());
            strURL.append("&r=");
            // A random non-negative int is added to each request alongside tm.
            strURL.append((new Random()).nextInt(Integer.MAX_VALUE));
            strURL.append("&way=");
            strURL.append("pub");
            strURL.append("&pro=");
            strURL.append("non");
            strURL.append("&ty=");
            strURL.append(eid);
            strURL.append("&bsid=");
            strURL.append(bsid);
            strURL.append("&st=");
            strURL.append(st);
            strURL.append("&er=");
            strURL.append(er);
            strURL.append(builder);
            // The package name is appended last, after the caller's msg pairs.
            if (mContext != null) {
                strURL.append("&").append(SESSION_PARAM_APP_PACKANGE_NAME).append("=").append(mContext.getPackageName());
            }
            Logger.d(TAG, "notifyWithoutJni " + strURL);
            // Sent with no parameters and no callback, so the outcome is never observed.
            LCHttpGet httpGet = new LCHttpGet(strURL.toString(), null, null);
            httpGet.get();
        } catch (Throwable th) {
        }
    }

    private static native void pubdestroy(String sid);

    public static void pubDestroy(String sid) {
        // The pub and schedule methods carry no mJniInit or isSoLoaded gate, and each normalises
        // the sid with checkParam.
        Logger.iif(LogEntry.logGetTransportId(), TAG, "pubDestroy sid : " + sid);
        pubdestroy(checkParam(sid));
    }

    private static native void pubopen(String sid);

    public static void pubOpen(String sid) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "pubOpen sid : " + sid);
        pubopen(checkParam(sid));
    }

    private static native void schedulestart(String sid);

    public static void scheduleStart(String sid) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "scheduleStart sid : " + sid);
        schedulestart(checkParam(sid));
    }

    public static void sessionDestroy(String sessionId) {
        // Ends a session in native code through userdestroy; notifyWithJniOrAndroid calls it after
        // sessionStop.
        if (mJniInit && isSoLoaded()) {
            Logger.iif(LogEntry.logGetTransportId(), TAG, "sessionDestroy=" + sessionId);
            userdestroy(checkParam(sessionId));
        }
    }

    public static boolean sessionStart(String sessionId, String uid, String extra, String netType, String sn, Map<String, String> params) {
        // Returns true once native userstart has been called and false when the gate fails. Keys
        // are not filtered, and the package name is appended after the caller's pairs.
        if (mJniInit && isSoLoaded()) {

            StringBuilder builder = new StringBuilder();
            if (null != params) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.append("&");
                    builder.append(entry.getKey());
                    builder.append("=");
                    builder.append(UrlSafeEncode.encode(entry.getValue()));
                }
            }
            if (mContext != null) {
                builder.append("&").append(SESSION_PARAM_APP_PACKANGE_NAME).append("=").append(mContext.getPackageName());
            }
            String kvStr = builder.toString();
            Logger.iif(LogEntry.logGetTransportId(), TAG, "sessionStart sid : " + sessionId + " uid : " + uid + " net : " + netType + " sn : " + sn + " params : " + kvStr);
            userstart(checkParam(sessionId), checkParam(uid), checkParam(extra), checkParam(netType), checkParam(sn), checkParam(kvStr));
            return true;
        } else {
            return false;
        }
    }

    private static native void userstart(String sid, String str1, String str2, String str3, String uiStr, String params);


    public static void sessionStop(String sessionId) {
        // Plain stop without extra parameters; the overload below accepts an extra-parameter map.
        if (mJniInit && isSoLoaded()) {
            Logger.iif(LogEntry.logGetTransportId(), TAG, "sessionStop sid : " + sessionId);
            userstop(checkParam(sessionId));
        }

    }

    /*
     * 带附加参数结束会话
     *
     * @param sid
     * Map<String, String> extparam
     */
    public static void sessionStop(String sid, Map<String, String> extparam) {
        if (mJniInit && isSoLoaded()) {
            StringBuilder builder = new StringBuilder();
            if (null != extparam) {
                for (Map.Entry<String, String> entry : extparam.entrySet()) {
                    builder.append("&");
                    builder.append(entry.getKey());
                    builder.append("=");
                    builder.append(UrlSafeEncode.encode(entry.getValue()));
                }
            }
            String params = builder.toString();
            Logger.iif(LogEntry.logGetTransportId(), TAG, "sessionStop sid : " + sid + " param : " + params);
            try {
                // A non-empty parameter string goes to userstopparams. An UnsatisfiedLinkError
                // from it, or an empty or null map, falls through to plain userstop.
                if (!TextUtils.isEmpty(params)) {
                    userstopparams(checkParam(sid), params);
                    return;
                }
            } catch (UnsatisfiedLinkError ule) {

            }
            //没有附加参数或userstopparams不可用时直接调用userstop
            userstop(checkParam(sid));
        }
    }

    private static native void userstop(String sid);

    private static native void userstopparams(String sid, String params);

    public static int setCloudControlTrans(CloudControlTrans cloudControlTrans) {
        try {
            // Returns the native result, or -1 if the call throws for any reason.
            return setcloudcontroltrans(cloudControlTrans);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    private static void setCodecInfo(String bid, String ver, String mid, String urlCloudControl) {
        // The setters run before getCodecConfigFromServer so that the fetch sees this call's bid,
        // ver, mid and URL.
        CodecConfig.getInstance().setBid(bid);
        CodecConfig.getInstance().setVer(ver);
        CodecConfig.getInstance().setMid(mid);
        CodecConfig.getInstance().setUrlCc(urlCloudControl);
        CodecConfig.getInstance().getCodecConfigFromServer();
    }

    private static native int setcloudcontroltrans(CloudControlTrans cloudControlTrans);

    private static native void setnotifyurl(String url, String urlFB, String urlMicFB, String urlCc);

    public static void setUploadDefaultDomainNames(String domainNames) {
        setuploaddefaultdomainnames(domainNames);
    }

    private static native void setuploaddefaultdomainnames(String domainNames);


    /**
     * This overload calls native code immediately without checking the library, passes an empty
     * mic URL and does not update CloudControlManager's config URL.
     */
    static public void test_setNotifyUrl(String profileUrl, String kvUrl, String urlCc) {
        if (Logger.LOG_ENABLE)
            Logger.d(TAG, "test_setNotifyUrl"
                    + " url : " + profileUrl
                    + " urlFB=" + kvUrl
                    + " urlCc : " + urlCc);

        setnotifyurl(checkParam(profileUrl), checkParam(kvUrl), "",checkParam(urlCc));

    }

    static public void test_setNotifyUrl(String profileUrl, String kvUrl, String urlMicro, String urlCc) {

        if (Logger.LOG_ENABLE)
            Logger.d(TAG, "test_setNotifyUrl"
                    + " url : " + profileUrl
                    + " urlFB=" + kvUrl
                    + " urlMicFB: " + urlMicro
                    + " urlCc : " + urlCc);

        // Captures the URLs so a deferred run, queued when the library is not yet usable, applies
        // this call's values.
        class SetNotifyUrlRunnable implements Runnable {
            private String url;
            private String urlFB;
            private String urlMicFB;
            private String urlCc;

            SetNotifyUrlRunnable(String url, String urlFB, String urlMicFB, String urlCc) {
                this.url = url;
                this.urlFB = urlFB;
                this.urlMicFB = urlMicFB;
                this.urlCc = urlCc;
            }

            public void run() {
                Logger.i(TAG, "test_setNotifyUrl: runnable run");
                // CloudControlManager gets the config URL before the native notify URLs are set.
                CloudControlManager.getInstance().setConfigUrl(checkParam(urlCc));
                setnotifyurl(checkParam(url), checkParam(urlFB), checkParam(urlMicFB),checkParam(urlCc));
            }
        }
        Runnable r = new SetNotifyUrlRunnable(profileUrl, kvUrl, urlMicro, urlCc);
        if (isSoLoaded()) {
            r.run();
        } else {
            Logger.i(TAG, "test_setNotifyUrl: no so");
            RunnableManager.getInstance().addRunnable(r);
        }
    }


    public static void userBackground(String sid) {
        // Like userForeground below, this forwards the sid without the mJniInit or isSoLoaded
        // gate.
        Logger.iif(LogEntry.logGetTransportId(), TAG, "userBackground sid : " + sid);
        userbackground(checkParam(sid));
    }

    private static native void userbackground(String sid);

    public static void userDestroy(String sid) {
    }

    private static native void userdestroy(String sid);

    public static void userForeground(String sid) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "userForeground sid : " + sid);
        userforeground(checkParam(sid));
    }

    private static native void userforeground(String sid);

    public static void userStart(String sid, String str1, String str2, String str3, String str4) {
    }


    public static void userStop(String sid) {

    }
}
