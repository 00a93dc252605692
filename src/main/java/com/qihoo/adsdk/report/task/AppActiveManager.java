package com.qihoo.adsdk.report.task;

import android.content.Context;

import com.qihoo.adsdk.report.timer.UploadTimer;

/**
 * Keeps the upload timer of the running app: made at init, started whenever there is something
 * to send or the network comes back.
 */
public final class AppActiveManager {

    private AppActiveManager() {
    }

    public static void init(Context context) {
        UploadTimer.getInstance(context);
    }

    public static void start(Context context) {
        UploadTimer.getInstance(context).start(0);
    }
}
