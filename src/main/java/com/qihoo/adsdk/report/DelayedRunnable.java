/*
 * Base task that, when asked to, waits for an app key before running the subclass work in doWork.
 * It also swallows any failure, so the worker thread never sees an exception from doWork.
 */
package com.qihoo.adsdk.report;

import android.text.TextUtils;

import com.qihoo.adsdk.report.util.AppInfo;
import com.qihoo.adsdk.report.util.CommonUtils2;

public abstract class DelayedRunnable implements Runnable {
    private boolean waitForAppKey;

    public DelayedRunnable(boolean waitForAppKey) {
        this.waitForAppKey = waitForAppKey;
    }

    @Override
    public void run() {
        try {
            // Polls every 500 ms. With waitForAppKey set and no key yet, doWork still runs after
            // about 5000 ms even if no key ever arrives.
            if (TextUtils.isEmpty(CommonUtils2.getAppKey(AppInfo.getContext())) && waitForAppKey) {
                long startTs = System.currentTimeMillis();
                while (System.currentTimeMillis() - startTs < 5000 && TextUtils.isEmpty(CommonUtils2.getAppKey(AppInfo.getContext()))) {
                    Thread.sleep(500);
                }
            }
            doWork();
        } catch (Throwable e) {

        }
    }

    public abstract void doWork() throws Exception;
}
