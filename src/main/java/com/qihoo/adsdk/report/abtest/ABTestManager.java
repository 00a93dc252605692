package com.qihoo.adsdk.report.abtest;

import android.content.Context;

import unnamed.AbTestClient;
import unnamed.AbTestManager;

/**
 * Starts the A/B client of an app key (QHStatAgent.init): the config's tests are fetched, kept and
 * their changes told to its listener (testConfig).
 */
public final class ABTestManager {
    public static Context context;

    private ABTestManager() {
    }

    public static synchronized void init(Context ctx, String appKey, ABTestConfig config) {
        context = ctx.getApplicationContext();
        config.appKey = appKey;
        if (config.configId == null) {
            config.configId = appKey;
        }
        if (config.c == null) {
            config.c = config.configId;
        }
        AbTestClient client = new AbTestManager();
        client.init(context, config);
    }
}
