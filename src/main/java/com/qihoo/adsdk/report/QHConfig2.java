/*
 * Process-wide settings kept in static fields: modes, feature flags, the app key, the HTTP
 * provider, certificate pins and named switches. Other report classes read these through static
 * getters. Setting the app key also initialises AppInfo, passes the key to CommonUtils2 and
 * empties HeaderExtCache, so values cached under an earlier key are not served. Several getters
 * take a Context they never use.
 */
package com.qihoo.adsdk.report;

import android.content.Context;

import com.qihoo.adsdk.report.util.AppInfo;
import com.qihoo.adsdk.report.util.CommonUtils2;
import com.qihoo.adsdk.report.util.DefaultHttpProvider;
import com.qihoo.adsdk.report.util.HeaderExtCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class QHConfig2 {
    private static boolean debugMode;
    private static boolean backgroundUpload;
    private static boolean crashReportEnabled;
    private static boolean initialized;
    private static boolean enabled = true;
    private static volatile boolean receiverRegistered = false;
    private static int featureFlags = 4;
    private static long safeMode = 0L; // 安全模式
    private static long manualMode = 0L; // 0：自动发送法  1：手动发送发
    private static String channel;
    private static boolean sdkReady;
    private static String appKey;
    private static String userId;
    @Deprecated
    private static String legacyKey = "";
    private static boolean fileNameUseAppkey = false;
    private static boolean offlineCache;
    private static boolean wifiOnly;
    private static String extraTag = "";
    private static int maxCount = 0;
    private static long sendTimeoutMs = 5000;
    private static HttpRequester httpProvider = new DefaultHttpProvider();
    /**
     * Holds SHA-256 hex digests. DefaultHttpProvider copies this set on each request and turns on
     * pinning only when the set is non-empty.
     */
    private static final Set<String> pinnedCertHashes = new HashSet<String>();
    /**
     * Per-key switches read by isSwitchEnabled. A key missing from the map counts as enabled.
     */
    private static Map<String, Boolean> switches = new HashMap<String, Boolean>();
    private static AbTestProvider abTestApi = null;

    /**
     * safeMode is stored as 1L or 0L by setSafeMode. The context argument is not read.
     */
    public static boolean isSafeMode(Context context) {
        return (safeMode == 1L);
    }

    public static boolean isManualMode(Context context) {
        return (manualMode == 1L);
    }

    public static boolean isDebugMode(Context context) {
        CommonUtils2.log("QHConfig", "isDebugMode");
        return debugMode;
    }
    

    /**
     * True only when every bit of featureFlag is set in featureFlags. With the starting value 4,
     * hasFeature(4) is true, while hasFeature(5) is false because 4 & 5 = 4, not 5.
     */
    public static boolean hasFeature(int featureFlag) {
        return (featureFlags & featureFlag) == featureFlag;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setSafeMode(Context context, boolean safeMode) {
		QHConfig2.safeMode = safeMode ? 1L : 0L;
    }

    /**
     * Records the mode first, then runs the receiver-flag method with the same context.
     */
    public static void setManualMode(Context context, boolean manualMode) {
    	QHConfig2.manualMode = manualMode ? 1L : 0L;
    	registerBroadcastReceiver(context);
    }

    /**
     * Only touches the application context and sets receiverRegistered to true. An exception
     * leaves the flag unchanged and is not reported.
     */
    private static synchronized void registerBroadcastReceiver(Context context) {
        try {
            context.getApplicationContext();
            receiverRegistered = true;
            CommonUtils2.log("QHConfig", "has register broadcastReceiver");
        } catch (Exception ex) {

        }
    }

    public static boolean isSdkReady() {
        return QHConfig2.sdkReady;
    }

    public static boolean isCrashReportEnabled(Context context) {
        return QHConfig2.crashReportEnabled;
    }

    /**
     * The field is assigned before the try, so getAppKey returns the new key even if a later step
     * throws. Any such failure is logged, not rethrown. AppInfo is initialised with the context
     * before the key goes to CommonUtils2. HeaderExtCache is cleared last, so later reads go back
     * to storage.
     */
    public static void setAppKey(Context context, String app_key) {
        CommonUtils2.log("QHConfig", "setAppkey: context: " + context + " appkey: " + app_key);
        QHConfig2.appKey = app_key;
        try {
            AppInfo.init(context);
            CommonUtils2.setAppKey(app_key);
            HeaderExtCache.clearAll();
        } catch (Throwable e) {
            CommonUtils2.logError("QHConfig", "setAppkey", e);
        }
    }

    /**
     * Failures from AppInfo are logged and not thrown to the caller.
     */
    public static void setVersionName(String versionName) {
        CommonUtils2.log("QHConfig", "setVersionName: versionName: " + versionName);
        try {
            AppInfo.setVersionName(versionName);
        } catch (Throwable e) {
            CommonUtils2.logError("QHConfig", "setVersionName", e);
        }
    }

    public static boolean isBackgroundUploadEnabled() {
        CommonUtils2.log("QHConfig", "isEnabledBackgroundUpload");
        return backgroundUpload;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getUserId() {
        return userId;
    }

    @Deprecated
    public static String getLegacyKey() {
        return legacyKey;
    }

    public static boolean isFileNameUseAppkey() {
        return fileNameUseAppkey;
    }

    public static void setFileNameUseAppkey(boolean fileNameUseAppkey) {
        CommonUtils2.log("QHConfig", "setFileNameUseAppkey: fileNameUseAppkey: " + fileNameUseAppkey);
        QHConfig2.fileNameUseAppkey = fileNameUseAppkey;
    }

    public static boolean isOfflineCache() {
        return offlineCache;
    }

    public static boolean isWifiOnly() {
        return wifiOnly;
    }

    public static int getMaxCount() {
        return maxCount;
    }

    public static HttpRequester getHttpProvider() {
        return httpProvider;
    }

    /**
     * Returns the live set, not a copy. Adding to it changes the pins copied by every later
     * request.
     */
    public static Set<String> getPinnedCertHashes() {
        return pinnedCertHashes;
    }

    /**
     * Unknown keys default to true. Only an explicit FALSE entry disables a switch.
     */
    public static boolean isSwitchEnabled(String key) {
        Boolean value = switches.get(key);
        return (value == null ? true : value.booleanValue());
    }

    /**
     * Package-private accessor that can return null, so callers must check the result before use.
     */
    static AbTestProvider getAbTestApi() {
        return abTestApi;
    }
}
