package com.qihoo.adsdk.report.util;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

/**
 * The header that each report carries (app key, channel, app and device), values kept per app
 * key, and the feature bits of the control config.
 */
public final class ClientInfo {
    private final long bits;

    ClientInfo(long bits) {
        this.bits = bits;
    }

    public boolean isFeatureEnabled(int bit) {
        return CommonUtils2.isBitSet(bits, bit);
    }

    public static void storeValue(Context context, String appKey, String key, String value) {
        NetworkUtil.put(appKey, context, key, value, true);
    }

    public static JSONObject createHeader(Context context, String appKey) {
        JSONObject header = new JSONObject();
        JsonUtils2.put(header, "k", appKey);
        JsonUtils2.put(header, "pkg", context.getPackageName());
        JsonUtils2.put(header, "m2", CommonUtils2.getDeviceId(context));
        JsonUtils2.put(header, "md", NetworkUtil.getString(context, "model", Build.MODEL));
        JsonUtils2.put(header, "os", Build.VERSION.SDK_INT);
        JsonUtils2.put(header, "sdk", AppInfo.getSdkVersion());
        refreshHeader(context, appKey, header);
        return header;
    }

    /** The values that change while the app runs: channel, app version and network. */
    public static void refreshHeader(Context context, String appKey, JSONObject header) {
        JsonUtils2.put(header, "ch", NetworkUtil.getScopedString(appKey, context, "ch", null, true));
        JsonUtils2.put(header, "av", CommonUtils2.getAppVersion(context));
        JsonUtils2.put(header, "ne", NetworkUtil.getString(context, "ne", null));
    }
}
