package com.qihoo.manufacturer;

import android.content.Context;

import com.qihoo.pushsdk.utils.LogUtils;

/**
 * The Umeng push channel that the push server may switch on. Umeng's push SDK is not in this app,
 * so registering fails and disabling has nothing to stop.
 */
public class UmengManager {

    public interface Callback {
        void onSuccess(String deviceToken);

        void onFailure(String code, String message);
    }

    public static void register(Context context, Callback callback) {
        LogUtils.d("UmengManager", "Umeng push is not in this app");
        callback.onFailure("-1", "Umeng push is not in this app");
    }

    public static void disable(Context context) {
        LogUtils.d("UmengManager", "Umeng push is not in this app");
    }
}
