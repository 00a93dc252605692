package com.qihoo.adsdk.report.store;

import android.content.Context;

import com.qihoo.adsdk.report.util.AppInfo;

/**
 * Makes the one ReportEngine of the process, on the first init.
 */
public final class ReportEngineFactory {
    private static ReportEngine engine;

    private ReportEngineFactory() {
    }

    public static synchronized void init(Context context) {
        if (engine == null) {
            engine = new FileReportEngine(AppInfo.getReportContext(context));
        }
    }

    public static ReportEngine getEngine() {
        return engine;
    }
}
