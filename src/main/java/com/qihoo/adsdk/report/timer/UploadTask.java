/*
 * Runs one timer tick: it checks whether the upload interval for the current network has changed,
 * reschedules the owning timer if so, and then asks it to upload.
 */
package com.qihoo.adsdk.report.timer;

import com.qihoo.adsdk.report.QHStatAgent;
import com.qihoo.adsdk.report.util.CommonUtils2;

final class UploadTask implements Runnable {
    final UploadTimer owner;

    UploadTask(UploadTimer instance) {
        owner = instance;
    }

    @Override
    public void run() {
        UploadTimer instance = owner;
        try {
            // If this lookup throws, the error is only logged and the tick still goes on to call
            // upload.
            long interval = CommonUtils2.getUploadInterval(instance.context, QHStatAgent.DataUploadLevel.L5);//根据网络状况获取上传间隔
            CommonUtils2.log("Timer", "当前网络上报间隔为:" + instance.interval + ",应为:" + interval);
            if (interval != instance.interval) {
                // setInterval cancels the scheduled future with cancel(false), so this tick keeps
                // running after the reschedule and still reaches upload.
                instance.setInterval(interval);
            }
        } catch (Exception e) {
            CommonUtils2.logError("Timer", "", e);

        }
        CommonUtils2.log("Timer", "tick 触发上报");
        instance.upload();
    }
}
