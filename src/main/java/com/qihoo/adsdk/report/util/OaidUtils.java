package com.qihoo.adsdk.report.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The advertising id of the device. The host has no vendor id service, so it is Android's
 * "advertising_id" setting, empty when unset.
 */
public final class OaidUtils {

    private OaidUtils() {
    }

    public static String getOaid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        return id == null ? "" : id;
    }
}
