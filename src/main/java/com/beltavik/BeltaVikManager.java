/*
 * Wraps an HMS HuaweiApiClient built for the push API and registers itself for that client's
 * connection callbacks. register connects the client, and once onConnected fires, a token request
 * is issued with a ResultCallbackImpl; turnOnPush and getToken issue the same request only while
 * already connected. The static checks decide whether a device qualifies: the brand must be Huawei
 * or Honor, the com.huawei.hwid version at least 20401300 and the EMUI API level above 9. Failures
 * throughout are caught and reported to QDasManager under error_huawei.
 */
package com.beltavik;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.qihoo.manufacturer.AbstractPushManager;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.qdas.QDasManager;

import java.lang.reflect.Method;

public class BeltaVikManager implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener, AbstractPushManager {

    private static final String TAG = BeltaVikManager.class.getSimpleName();
    private static final String BRAND = Build.BRAND;
    /**
     * These are lowercased so they compare against the lowercased Build.BRAND.
     */
    public static final String HUAWEI = "Huawei".toLowerCase();
    public static final String HONOR = "honor".toLowerCase();

    /**
     * Stays null if the builder throws in the constructor; the connect, disconnect, token and
     * reconnect calls check for null first.
     */
    private HuaweiApiClient mHuaweiApiClient;

    public BeltaVikManager(Context context) {
        try {
            mHuaweiApiClient = new HuaweiApiClient.Builder(context)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_huawei");
        }
    }

    /**
     * The && chain short-circuits left to right, so the package lookup and the reflection run only
     * on a Huawei or Honor brand.
     */
    public static boolean checkHWDevice(Context context) {
        // 华为手机，华为push最低版本，华为push支持的api level
        return isHwDevice() && getVersionCode(context) >= 20401300 && getApiLevel() > 9;
    }

    public static int getApiLevel() {
        int api_level = 0;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            // Reads the system property through SystemProperties.get via reflection; invoke
            // ignores its receiver for a static method. A missing or non-numeric value makes
            // parseInt throw, which is logged and leaves 0, so checkHWDevice fails.
            api_level = Integer.parseInt((String) method.invoke(clz, "ro.build.hw_emui_api_level"));
            LogUtils.d(TAG, "hms api_level is " + api_level);
        } catch (Throwable e) {
            QDasManager.onError(AppContext.getContext(), e, "error_huawei");
        }
        return api_level;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // If com.huawei.hwid is not installed, this throws; the error is logged and 0 is
            // returned, which fails the 20401300 threshold.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_huawei");
        }
        return versionCode;
    }

    public static boolean isHwDevice() {
        //是华为或者荣耀手机为true
        boolean isHwDevice = TextUtils.equals(HUAWEI, BRAND.toLowerCase()) || TextUtils.equals(HONOR, BRAND.toLowerCase());
        LogUtils.d(TAG, "hms isHwDevice is " + isHwDevice);
        return isHwDevice;
    }

    @Override
    public void turnOnPush(Context context) {
        getToken(context);
    }

    @Override
    public void turnOffPush(Context context) {
    }

    @Override
    public void setSilentTime(Context context, int startHour, int endHour) {

    }

    @Override
    public void requestNotificationPermission() {

    }

    /**
     * The token is requested asynchronously through ResultCallbackImpl, so the returned string is
     * always empty, and nothing is requested while disconnected.
     */
    @Override
    public String getToken(Context context) {
        try {
            if (mHuaweiApiClient != null && mHuaweiApiClient.isConnected()) {
                HuaweiPush.HuaweiPushApi.getToken(mHuaweiApiClient).setResultCallback(new ResultCallbackImpl(this));
            }
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_huawei");
        }
        return "";
    }

    @Override
    public void onConnected() {
        try {
            LogUtils.d(TAG, "hms push connected");
            if (mHuaweiApiClient != null && mHuaweiApiClient.isConnected()) {
                // The token is requested as soon as the connection succeeds, so register alone is
                // enough to start a request.
                HuaweiPush.HuaweiPushApi.getToken(mHuaweiApiClient).setResultCallback(new ResultCallbackImpl(this));
            }
        } catch (Throwable e) {
            QDasManager.onError(mHuaweiApiClient.getContext(), e, "error_huawei");
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtils.d(TAG, "hms connect failed");
    }

    @Override
    public void register(Context context) {
        try {
            LogUtils.d(TAG, "register hms push");
            if (mHuaweiApiClient != null) {
                mHuaweiApiClient.connect();
            }
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_huawei");
        }
    }

    @Override
    public void unregister(Context context) {
        try {
            LogUtils.d(TAG, "Unregister hms push");
            if (mHuaweiApiClient != null) {
                mHuaweiApiClient.disconnect();
            }
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_huawei");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        if (mHuaweiApiClient != null) {
            // Reconnects immediately; a later onConnected issues the token request again.
            mHuaweiApiClient.connect();
        }
        LogUtils.d(TAG, "hms connection suspended");
    }
}
