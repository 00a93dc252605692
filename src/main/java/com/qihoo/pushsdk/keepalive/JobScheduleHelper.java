/*
 * Schedules four persisted JobScheduler jobs that start PushJobService, and enables or disables
 * that service component. setJobsEnabled is the public entry point. Enabling turns the component
 * on and schedules jobs 1–4; disabling turns it off and cancels every job of this app. Each step
 * is skipped below API 21, and errors are reported to QDasManager.
 */
package com.qihoo.pushsdk.keepalive;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.qdas.QDasManager;

/**
 * 为PushJobService安排定期启动的job
 */
public class JobScheduleHelper {
    private static final String TAG = JobScheduleHelper.class.getSimpleName();

    /**
     * Scheduling an id that is already pending replaces that job, so repeated enable calls do not
     * stack jobs.
     */
    private static void scheduleJob(int jobId, Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        LogUtils.d(TAG, "scheduleJob(): JobId=" + jobId);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (null == jobScheduler) {
            LogUtils.d(TAG, "PushJobService.schedule() jobScheduler is null");
            return;
        }

        JobInfo.Builder builder = new JobInfo.Builder(jobId,
                new ComponentName(context.getPackageName(),
                        PushJobService.class.getName()));
        // Id 1 repeats periodically; ids 2, 3 and 4 wait at least 10 minutes and then need
        // charging, device idle and an unmetered network respectively. Any other id would get no
        // constraint.
        switch (jobId) {
            case 1:
                // From API 24 the system raises periods below 15 minutes to 15 minutes, so there
                // the 600 000 ms asked for here becomes 900 000 ms.
                builder.setPeriodic(10 * 60 * 1000); // 小于每15分钟一次
                break;
            case 2:
                builder.setMinimumLatency(10 * 60 * 1000);
                builder.setRequiresCharging(true);
                break;
            case 3:
                builder.setMinimumLatency(10 * 60 * 1000);
                builder.setRequiresDeviceIdle(true); // 进入空闲状态
                break;
            case 4:
                builder.setMinimumLatency(10 * 60 * 1000);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
                break;
        }
        // Persisting across reboots needs the RECEIVE_BOOT_COMPLETED permission. Without it the
        // framework throws IllegalArgumentException, which applyJobState catches and reports.
        builder.setPersisted(true);

        int result = jobScheduler.schedule(builder.build());
        // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0); a failure is only logged.
        if (result <= 0) {
            LogUtils.d(TAG, "KLServiceHelper.schedule() jobScheduler.schedule result <= 0");
        }
    }

    private static void scheduleAllJobs(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        scheduleJob(1, context);
        scheduleJob(2, context);
        scheduleJob(3, context);
        scheduleJob(4, context);
    }

    public static void setJobsEnabled(Context context, boolean aEnable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        applyJobState(aEnable, context);
    }

    private static void applyJobState(boolean aEnable, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // The component is switched in its own try, so scheduling or cancelling still runs if
        // switching fails.
        try {
            setJobServiceComponentEnabled(context, aEnable);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
        }
        try {
            if(aEnable){
                scheduleAllJobs(context);
            }else {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // cancelAll removes every job of this app's uid, not only ids 1–4. A null
                // scheduler throws here, and the catch below reports it.
                jobScheduler.cancelAll(); // 取消本应用的所有job
            }
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
        }
    }

    private static void setJobServiceComponentEnabled(Context context, boolean aEnable) {
        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(context.getPackageName(), PushJobService.class.getName());
        if (pm != null) {
            // DONT_KILL_APP keeps the running process alive while the component state changes.
            pm.setComponentEnabledSetting(cn, aEnable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
