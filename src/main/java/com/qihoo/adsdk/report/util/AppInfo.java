package com.qihoo.adsdk.report.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The agent's settings: the hosts and app key from the manifest's meta-data, the values the
 * control config hands down (kept in NetworkUtil's store) and the send counts.
 */
public final class AppInfo {
    /** Base URL of the control server: {serverUrl}/su/index.php. Meta-data QDAS_SERVER. */
    public static String serverUrl;
    /** Where reports are posted. Meta-data QDAS_UPLOAD. */
    public static String uploadUrl;
    /** Where the A/B client fetches its tests. Meta-data QDAS_ABTEST; an A/B option may replace it. */
    public static String betaUpdateTest;
    /** "dcsdk" error reports sent in this process. */
    public static int dcsdkErrorCount = 0;

    private static Context context;
    private static String versionName;

    private AppInfo() {
    }

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData != null ? info.metaData : new Bundle();
            serverUrl = meta.getString("QDAS_SERVER");
            uploadUrl = meta.getString("QDAS_UPLOAD");
            betaUpdateTest = meta.getString("QDAS_ABTEST");
            if (CommonUtils2.getAppKey(null) == null) {
                CommonUtils2.setAppKey(meta.getString("QDAS_APPKEY"));
            }
        } catch (Throwable e) {
            CommonUtils2.logError("AppInfo", "init", e);
        }
    }

    public static Context getContext() {
        return context;
    }

    /** The application context of the given one, or the one init kept. */
    public static Context getReportContext(Context ctx) {
        if (ctx == null) {
            return context;
        }
        Context app = ctx.getApplicationContext();
        return app != null ? app : ctx;
    }

    public static void refreshAppInfo(Context ctx) {
        NetworkUtil.save(ctx, "model", android.os.Build.MODEL);
    }

    public static String getVersionName() {
        return versionName != null ? versionName : CommonUtils2.getAppVersion(context);
    }

    public static void setVersionName(String name) {
        versionName = name;
    }

    public static String getSdkVersion() {
        return "1.0";
    }

    /** The bits of the control config's "l": features and report channels, all on until it comes. */
    public static long getDebugFlags() {
        return context == null ? -1L : NetworkUtil.getLong(context, "LocationFlags", -1L);
    }

    public static void setLocationFlags(Context ctx, long bits) {
        NetworkUtil.save(ctx, "LocationFlags", bits);
    }

    public static ClientInfo getClientInfo(Context ctx) {
        return new ClientInfo(NetworkUtil.getLong(ctx, "LocationFlags", -1L));
    }

    /** One digit a protocol to send with: 1 is HTTP. */
    public static String getNetworkConfig(Context ctx) {
        return "1";
    }

    /** Hours between control config updates. */
    public static long getControlInterval() {
        return 1;
    }

    /** Seconds the upload timer may wait for its first tick. */
    public static long getMaxDelay(Context ctx) {
        return 30;
    }

    public static long getSendInterval(Context ctx) {
        return NetworkUtil.getLong(ctx, "BackgroundInterval", 480 * 60L);
    }

    public static String getFilePath(Context ctx, String name) {
        return StorageUtil.getDir(ctx) + name;
    }

    public static long getSendTimes(Context ctx, String appKey) {
        return NetworkUtil.getLong(ctx, "SendTimes" + appKey, 0L);
    }

    public static void setSendTimes(Context ctx, long times, String appKey) {
        NetworkUtil.save(ctx, "SendTimes" + appKey, times);
    }

    public static String getClientVersion(Context ctx) {
        return NetworkUtil.getString(ctx, "ClientVersion", "0");
    }

    public static void setClientVersion(Context ctx, String version) {
        NetworkUtil.save(ctx, "ClientVersion", version);
    }

    /** Percent of records of the key (a sampling plan or "activity") that are kept. */
    public static void setSamplingRate(Context ctx, String key, long rate) {
        NetworkUtil.save(ctx, "Sampling" + key, rate);
    }

    public static boolean hasSamplingRate(Context ctx, String key) {
        return NetworkUtil.getString(ctx, "Sampling" + key, null) != null;
    }

    /** Draws against the key's sampling rate; a key without one is always kept. */
    public static boolean shouldReport(Context ctx, String key) {
        long rate = NetworkUtil.getLong(ctx, "Sampling" + key, 100L);
        return Math.random() * 100 < rate;
    }

    public static void setEventTime(Context ctx, String key, long time) {
        NetworkUtil.save(ctx, "EventTime" + key, time);
    }

    public static void setBackgroundInterval(Context ctx, long value) {
        NetworkUtil.save(ctx, "BackgroundInterval", value);
    }

    public static void setTryTimes(Context ctx, long value) {
        NetworkUtil.save(ctx, "TryTimes", value);
    }

    public static void setRetryTimes(Context ctx, long value) {
        NetworkUtil.save(ctx, "RetryTimes", value);
    }

    public static void setSessionTimeout(Context ctx, long value) {
        NetworkUtil.save(ctx, "SessionTimeout", value);
    }

    public static void setPackageSize(Context ctx, long value) {
        NetworkUtil.save(ctx, "PackageSize", value);
    }

    public static void setBufferSize(Context ctx, long value) {
        NetworkUtil.save(ctx, "BufferSize", value);
    }

    public static void setMaxStorage(Context ctx, long value) {
        NetworkUtil.save(ctx, "MaxStorage", value);
    }

    public static void setRetryPeriod(Context ctx, long value) {
        NetworkUtil.save(ctx, "RetryPeriod", value);
    }

    public static void setFailBackoff(Context ctx, long value) {
        NetworkUtil.save(ctx, "FailBackoff", value);
    }

    public static void setMaxEvents(Context ctx, long value) {
        NetworkUtil.save(ctx, "MaxEvents", value);
    }

    public static void setTimeoutMillis(Context ctx, long value) {
        NetworkUtil.save(ctx, "TimeoutMillis", value);
    }

    /** The device's time zone, as its id. */
    public static String getTimeZone() {
        return java.util.TimeZone.getDefault().getID();
    }
}
