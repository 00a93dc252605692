package com.qihoo.adsdk.report.network;

import android.content.Context;

import com.qihoo.adsdk.report.QHStatAgent;
import com.qihoo.adsdk.report.store.ReportFacade;
import com.qihoo.adsdk.report.util.CommonUtils2;
import com.qihoo.adsdk.report.util.ReportDateStore;
import com.qihoo.adsdk.report.util.ReportJsonFactory;

/**
 * The survival report: the client data once a day (or send interval), so that a user who is
 * online but does not open a screen still counts as active.
 */
public final class SurvivalService2 {

    private SurvivalService2() {
    }

    public static void start(Context context) {
        ReportFacade.reportWithDelay(context, ReportJsonFactory.buildHeader(context, System.currentTimeMillis()), 0, QHStatAgent.DataUploadLevel.L5);
        ReportDateStore.updateDate(context, ReportDateStore.ReportDateKey.SurvivalSendDate.name());
        ReportDateStore.updateTime(context, ReportDateStore.ReportDateKey.SurvivalSendTime.name());
        CommonUtils2.sendReport(context, false);
    }
}
