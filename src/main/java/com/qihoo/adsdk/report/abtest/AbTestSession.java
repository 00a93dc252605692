package com.qihoo.adsdk.report.abtest;

import android.content.Context;

import unnamed.ABTestSpUtil;

/**
 * The A/B session of a config: when the host started it (0: not given) and when the client opened.
 */
public final class AbTestSession {
    private AbTestSession() {
    }

    public static void start(Context context, String configId, long startTime, long openTime) {
        ABTestSpUtil.put(context, configId, "sessionStart", startTime == 0 ? openTime : startTime);
        ABTestSpUtil.put(context, configId, "sessionOpen", openTime);
    }
}
