/*
 * Reads telephony and system identifiers and combines them into a cached MD5 device fingerprint.
 * getIMEI2 hashes the IMEI, or a fixed placeholder when it is unavailable, together with the
 * Android ID and the ro.serialno property. Both the IMEI and the hash are kept in static fields
 * for the life of the process.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceIDUtils {
    private static final String TAG = "DeviceIDUtils";
    private static String sImei = "";
    private static String sImei2 = "";
    private static final String DEFAULT_IMEI = "360LIVECLOUD_DEFAULT_IMEI";

    /**
     * Any failure, such as a missing permission, yields an empty string, and the platform call
     * itself may return null.
     */
    public static String getIMSI(Context context) {
        String imsi = "";
        try{
            TelephonyManager tm = (TelephonyManager)context.getApplicationContext().getSystemService(context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        } catch (Throwable e) {
        }
        return imsi;
    }

    /**
     * Reads the system property through reflection because SystemProperties is not public API;
     * returns an empty string on any exception.
     */
    public static String getDeviceSerial() {
        String serial = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
        }
        return serial;
    }

    /**
     * Uses the cached IMEI when set; otherwise returns DEFAULT_IMEI when the context is null, the
     * id is empty or the lookup throws.
     */
    private static String getIMEI(Context context) {
        String m1 = DEFAULT_IMEI;
        try{
            if (!TextUtils.isEmpty(sImei)) {
                return sImei;
            }
            if(context != null) {
                TelephonyManager tm = (TelephonyManager)context.getApplicationContext().getSystemService(context.TELEPHONY_SERVICE);
                sImei = tm.getDeviceId();
            }
            if (!TextUtils.isEmpty(sImei)) {
                m1 = sImei;
            }
        } catch (Throwable e) {
        }
        return m1;
    }

    public static String getIMEI2(Context context) {
        String m2 = "";
        if (!TextUtils.isEmpty(sImei2)) {
            m2 = sImei2;
            Logger.d(TAG, "m2 = " + m2);
            return m2;
        }
        String android_id = "";
        if (context != null) {
            android_id = android.provider.Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        }
        // The parts are joined with no separators and the hash is cached, so later calls skip
        // every lookup even if the inputs change.
        m2 = MD5.encryptMD5( getIMEI(context) + android_id + getDeviceSerial());
        sImei2 = m2;
        return m2;
    }
}
