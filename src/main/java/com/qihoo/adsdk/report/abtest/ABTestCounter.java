package com.qihoo.adsdk.report.abtest;

import android.content.Context;

import unnamed.ABTestSpUtil;

/**
 * Counts the A/B client's calls and requests of an app key by name ("dc_updateTestCall", ...).
 */
public final class ABTestCounter {
    private ABTestCounter() {
    }

    public static void count(Context context, String appKey, String event) {
        ABTestSpUtil.put(context, appKey, event, ABTestSpUtil.getLong(context, appKey, event, 0) + 1);
    }
}
