/*
 * Stand-in for the Umeng common SDK (com.umeng.commonsdk), which no registry here serves: only the
 * members the app calls. It keeps the app key and channel that MobclickAgent's log lines carry.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    static String appKey;
    static String channel;
    static boolean logEnabled;

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        if (logEnabled) {
            Log.d("UMConfigure", "init appkey=" + appKey + " channel=" + channel + " device=" + deviceType);
        }
    }

    /** The SDK's own debug lines; the pages and events are logged either way. */
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /** "appkey/channel", as each logged page and event names its source. */
    public static String source() {
        return appKey + "/" + channel;
    }
}
