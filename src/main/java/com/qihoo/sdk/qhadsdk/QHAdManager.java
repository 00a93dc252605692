package com.qihoo.sdk.qhadsdk;

import android.content.Context;

/**
 * The ad SDK's entry object (QHAdSdk.getAdManager): makes the loaders of the splash ad.
 */
public interface QHAdManager {
    QHAdNative createAdNative(Context context);

    String getSDKVersion();
}
