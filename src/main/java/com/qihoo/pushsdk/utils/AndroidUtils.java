/*
 * Static helpers that read device and app facts for the push SDK: the current process name, the
 * network type, a device description and M2 id, the vendor push service version, manifest
 * meta-data, a service's declared process, and whether the app is in the foreground. The methods
 * are independent and keep no state. Lookups that fail with NameNotFoundException or IOException
 * return 0 or null instead of throwing. isSupportManufacturerPushService builds directly on
 * getManufactureSdkVersionCode.
 */
package com.qihoo.pushsdk.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.qihoo.manufacturer.PushMangerFactory;
import com.qihoo.sdk.qhdeviceid.QHDevice;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/** What the push SDK asks of the device and the app. */
public class AndroidUtils {

    /**
     * From Android P the platform gives the process name directly; earlier releases read
     * /proc/self/cmdline, whose first zero-terminated field is the process name.
     */
    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] name = new byte[256];
            int length = 0;
            // Reading stops at the first zero byte (end of the name), at end of stream (-1) or
            // after 256 bytes, so a longer name is cut to its first 256 bytes.
            for (int b; length < name.length && (b = in.read()) > 0; ) {
                name[length++] = (byte) b;
            }
            return new String(name, 0, length);
        } catch (IOException e) {
            return null;
        }
    }

    /** 0 no network, 1 Wi-Fi, 2 mobile, 3 other. */
    public static int getDetailNetworkTypeCode(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network, or a network that is not connected all
        // count as 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any connected type other than Wi-Fi and mobile, such as Ethernet, gives 3.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** The device's M2 id, which names this device to the push server. */
    public static String getDeviceM2(Context context) {
        return QHDevice.getDeviceId(context, QHDevice.DataType.M2);
    }

    /** The version of the vendor push service on this device, 0 where there is none. */
    public static int getManufactureSdkVersionCode(Context context) {
        // Only a device that PushMangerFactory.isHWDevice accepts is checked; any other device, or
        // a null context, gives 0.
        if (context == null || !PushMangerFactory.isHWDevice(context)) {
            return 0;
        }
        try {
            // The result is the versionCode of the com.huawei.hwid package; when that package is
            // not installed the lookup throws and 0 is returned.
            return context.getPackageManager().getPackageInfo("com.huawei.hwid", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A value of any meta-data type becomes its string form, so an integer 5 gives "5"; a
            // missing key or a missing meta-data bundle gives null.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The process a service of this app is declared to run in, or null. */
    public static String getServiceProcessName(Context context, String serviceClass) {
        try {
            ServiceInfo info = context.getPackageManager()
                    .getServiceInfo(new ComponentName(context.getPackageName(), serviceClass), 0);
            // By Android's rules this is the app's own process name unless the manifest puts the
            // service in a process of its own.
            return info.processName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly like the package, the app's main process, is looked
            // at. Its importance must equal IMPORTANCE_FOREGROUND, so visible or
            // foreground-service levels count as not foreground.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * True exactly when getManufactureSdkVersionCode finds a version above 0.
     */
    public static boolean isSupportManufacturerPushService(Context context) {
        return getManufactureSdkVersionCode(context) > 0;
    }
}
