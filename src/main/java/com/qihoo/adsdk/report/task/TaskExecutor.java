package com.qihoo.adsdk.report.task;

import android.content.Context;

import com.qihoo.adsdk.report.AbTestTag;
import com.qihoo.adsdk.report.QHStatAgent;
import com.qihoo.adsdk.report.store.ReportFacade;
import com.qihoo.adsdk.report.util.AppInfo;
import com.qihoo.adsdk.report.util.CommonUtils2;
import com.qihoo.adsdk.report.util.ReportJsonFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * The agent's one worker thread, so its tasks run in the order they were given; and the recording
 * of an event.
 */
public final class TaskExecutor {
    private static ExecutorService executor;

    private TaskExecutor() {
    }

    public static synchronized ExecutorService getExecutor(Context context) {
        if (executor == null) {
            executor = CommonUtils2.createExecutor();
        }
        return executor;
    }

    /**
     * Records the event unless its sampling plan draws it out; plan NONE is always kept.
     */
    public static void enqueueEvent(Context context, String event, String label, Map<String, String> map, int accuracy,
                                    QHStatAgent.DataUploadLevel level, QHStatAgent.SamplingPlan plan, String tag, AbTestTag abtest) {
        if (plan != QHStatAgent.SamplingPlan.NONE && !AppInfo.shouldReport(context, plan.name())) {
            CommonUtils2.log("QHStatAgent", "sampled out: " + event);
            return;
        }
        try {
            JSONObject object = ReportJsonFactory.buildEvent(context, event, label, new HashMap<String, Object>(map), accuracy, tag, abtest, System.currentTimeMillis());
            ReportFacade.reportEvent(context, object, true, level);
        } catch (Throwable e) {
            CommonUtils2.logException("QHStatAgent", "enqueueEvent", e);
        }
    }
}
