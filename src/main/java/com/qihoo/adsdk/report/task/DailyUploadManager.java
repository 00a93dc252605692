package com.qihoo.adsdk.report.task;

import android.content.Context;

import com.qihoo.adsdk.report.util.CommonUtils2;
import com.qihoo.adsdk.report.util.ReportDateStore;

/**
 * At start, sends what is stored if nothing was sent yet today.
 */
public final class DailyUploadManager {

    private DailyUploadManager() {
    }

    public static void init(Context context) {
        if (!ReportDateStore.hasDate(context, ReportDateStore.ReportDateKey.LastSendDate.name())
                && CommonUtils2.hasPendingReport(context)) {
            CommonUtils2.sendReport(context, false);
        }
    }
}
