package com.qihoo.adsdk.report.task;

import android.content.Context;

import com.qihoo.adsdk.report.util.CommonUtils2;

/**
 * Events that the control config marks "t" are sent as soon as they are recorded.
 */
public final class AdvEventManager {

    private AdvEventManager() {
    }

    /** Called while the event is being recorded: the send is queued behind that task. */
    public static void uploadEvent(final Context context, String event) {
        CommonUtils2.log("QHStatAgent", "upload now: " + event);
        TaskExecutor.getExecutor(context).execute(new Runnable() {
            @Override
            public void run() {
                CommonUtils2.sendReport(context, true);
            }
        });
    }
}
