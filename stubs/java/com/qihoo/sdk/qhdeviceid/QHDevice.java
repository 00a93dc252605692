/*
 * Stand-in for the device-id SDK (com.qihoo.sdk.qhdeviceid), which no registry serves: only the
 * members the app calls. The ids are derived from what the Android host reports about the device.
 */
package com.qihoo.sdk.qhdeviceid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class QHDevice {
    public enum DataType { M2, SerialNo, IMEI, AndroidID }

    private QHDevice() {
    }

    public static String getDeviceId(Context context, DataType type) {
        if (type == DataType.SerialNo) {
            return Build.SERIAL;
        }
        if (type == DataType.IMEI) {
            // The host gives apps no IMEI.
            return "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (type == DataType.AndroidID) {
            return androidId;
        }
        String source = androidId + Build.MANUFACTURER + Build.MODEL + Build.SERIAL;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
