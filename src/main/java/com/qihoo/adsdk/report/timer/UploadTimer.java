/*
 * Schedules periodic uploads of stored report data. start reads the upload interval and
 * setInterval schedules an UploadTask at that fixed rate in seconds on a single-thread scheduler.
 * Each tick calls upload, which hands one upload job at a time to a second executor. That job
 * takes the "report" lock, saves the tick time and flushes and sends report packages. The last
 * tick time, kept in memory and in the "tick" file, sets the first delay. stop cancels the tick
 * and shuts down both executors, and turning the screen off triggers stop unless background upload
 * is enabled.
 */
package com.qihoo.adsdk.report.timer;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.adsdk.report.QHConfig2;
import com.qihoo.adsdk.report.QHStatAgent;
import com.qihoo.adsdk.report.network.ReportSender;
import com.qihoo.adsdk.report.store.ReportFacade;
import com.qihoo.adsdk.report.util.AppInfo;
import com.qihoo.adsdk.report.util.CommonUtils2;
import com.qihoo.adsdk.report.util.ConnectivityMonitor;
import com.qihoo.adsdk.report.util.NetworkUtil;
import com.qihoo.adsdk.report.util.ReportLock;
import com.qihoo.adsdk.report.util.StorageUtil;
import com.qihoo.adsdk.report.watch.WatchHandlerManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 定时任务
 */
public final class UploadTimer {

    /**
     * Shared instance for the process, created on the first getInstance call.
     */
    private static UploadTimer instance;

    /**
     * Cap on extra send passes in one upload job, so a job makes at most four passes.
     */
    private final int retryLimit = 3;

    /**
     * Application context, so the long-lived singleton does not hold on to the caller's context.
     */
    final Context context;
    /**
     * 上传间隔，单位：秒
     */
    long interval;

    /**
     * 频率恢复,为最短的不可超过的间隔时间
     */
    private long maxDelay = 30;
    private long startTimes = 0;
    private long uploadCounter = 0;
    /**
     * Starts as true so the first start call runs; while false, later start calls return at once.
     */
    private boolean stopped = true;
    private ScheduledExecutorService timerExecutor;
    /**
     * Future of the repeating UploadTask; it is replaced each time setInterval reschedules.
     */
    private ScheduledFuture timerFuture;
    private ExecutorService uploadExecutor;
    /**
     * Future of the latest upload job; while it is not done, upload only counts the call and
     * returns.
     */
    private Future<?> uploadFuture;
    /**
     * 上次上传时间，单位：毫秒
     */
    long lastTickTime;
    /* 是否启用自动补报 */
    boolean uploadEnabled = true;
    // 循环上报的次数
    int retryCount = 0;

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized UploadTimer getInstance(Context context) {
        if (null == instance) {
            instance = new UploadTimer(context);
        }
        return instance;
    }

    private UploadTimer(Context context) {
        this.context = context.getApplicationContext();
        // Of the listener's callbacks, only onScreenOff does anything; connectivity and screen-on
        // events are ignored here.
        ConnectivityMonitor.addListener(this.context, new ConnectivityMonitor.ConnectivityListener2() {
            @Override
            public void onConnectivityChanged(boolean isConnected, int networkType) {
            }

            @Override
            public void onScreenOn(final boolean isConnected, final int netType) {
            }

            @Override
            public void onScreenOff() {
                // 非后台上传时，关闭屏幕后停止上传
                if (!QHConfig2.isBackgroundUploadEnabled()) {
                    // stop runs on a separate thread after a one-second sleep; an interrupt during
                    // the sleep is swallowed and stop is skipped.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                stop();
                            } catch (Exception e) {
                            }
                        }
                    });
                    t.start();
                }
            }
        });
        // The app-provided value replaces the default of 30 seconds.
        maxDelay = AppInfo.getMaxDelay(context);
    }

    /**
     * Returns the last tick time, in milliseconds, used to place the first tick. It uses the
     * in-memory value to work out a first delay. If that delay is at most maxDelay, it replaces
     * the value with the one saved in the "tick" file. When reporting is disabled in QHConfig2, it
     * returns the in-memory value unchanged.
     */
    private long loadLastTickTime(long interval) {
        if (!QHConfig2.isEnabled()) {
            return lastTickTime;
        }
        long now = System.currentTimeMillis();
        long firstTime;
        long span = Math.abs(now - lastTickTime) / 1000;
        if (interval > span) {
            firstTime = interval - span;
        } else {
            firstTime = 0;
        }
        // Example: interval 300 and in-memory tick 290 s ago gives span 290 and firstTime 10,
        // which is at most 30, so the saved time is read. A value that is empty or cannot be
        // parsed keeps the in-memory time.
        if (firstTime <= maxDelay) {
            try {
                // 恢复上次访问时间
                String encryptLasttickTime = StorageUtil.read(AppInfo.getFilePath(context, "tick"));
                CommonUtils2.log("Timer", "get lastTickTime:" + encryptLasttickTime);
                if (!TextUtils.isEmpty(encryptLasttickTime)) {
                    lastTickTime = Long.parseLong(encryptLasttickTime);
                }
            } catch (Exception e) {
                CommonUtils2.logError("Timer", "", e);
            }
        }
        return lastTickTime;
    }

    /**
     * 上报统计数据.
     */
    public synchronized void upload() {
        CommonUtils2.log("Timer", "call method upload()");

        // Counted even when the call is dropped because a job is still running; start resets it.
        this.uploadCounter++;
        if (uploadFuture != null && !uploadFuture.isDone()) {
            CommonUtils2.log("Timer", "now is uploading data");
            return;
        }
        // Created again after stop or an interval of zero has shut the old executor down.
        if (uploadExecutor == null || uploadExecutor.isShutdown()) {
            uploadExecutor = WatchHandlerManager.getInstance(context).wrapExecutor(CommonUtils2.createExecutor());
        }

        uploadFuture = uploadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // When the policy check returns true, the whole timer is stopped and nothing is
                // sent.
                if (ReportFacade.checkPolicy(context)) {
                    stop();
                    return;
                }

                ReportLock filelock = null;
                try {
                    CommonUtils2.log("Timer", "try upload data");
                    filelock = ReportLock.obtain(context, "report");

                    // tryLock does not wait: if the lock is already held, this job only logs
                    // "locked" and ends.
                    if (filelock.tryLock()) {
                        CommonUtils2.log("Timer", "upload");
                        // The tick time is saved before sending, so the next run measures its
                        // delay from this attempt even if sending fails.
                        lastTickTime = System.currentTimeMillis();
                        CommonUtils2.log("Timer", "update lastTickTime:" + lastTickTime);
                        String encryptLastTickTime = String.valueOf(lastTickTime);
                        StorageUtil.write(AppInfo.getFilePath(context, "tick"), encryptLastTickTime);
                        try {
                            // uploadEnabled starts as true, so the first job sends even when
                            // canUpload says no. The finally block then sets it to false.
                            if (CommonUtils2.canUpload(context) || uploadEnabled) {// 頻率策略允許上報
                                retryCount = 0;
                                // Example: with retryLimit 3, the checks run after sends made with
                                // retryCount 0, 1, 2 and 3. The loop breaks after the fourth send,
                                // or sooner if the network drops or canUpload turns false.
                                while (true) {
                                    NetworkUtil.refresh(context);
                                    // The engine is created on first use so the flush below does
                                    // not fail on a fresh process.
                                    if (ReportFacade.engine == null) {
                                        ReportFacade.init(context);
                                    }
                                    ReportFacade.engine.flush();
                                    ReportSender.sendNextPackage();
                                    if (retryCount >= retryLimit || !CommonUtils2.isNetworkAvailable(context) || !CommonUtils2.canUpload(context)) {
                                        break;
                                    }
                                    retryCount++;
                                }
                            }
                        } catch (Throwable e) {
                            CommonUtils2.logError("Timer", "", e);
                        } finally {
                            uploadEnabled = false;
                        }
                    } else {
                        CommonUtils2.log("Timer", "locked");
                    }
                } catch (Throwable e) {
                    CommonUtils2.logError("Timer", "", e);
                } finally {
                    // The lock is released and closed whether sending succeeded, threw, or the
                    // lock was never acquired.
                    if (null != filelock) {
                        try {
                            filelock.unlock();
                            filelock.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Has no effect unless the timer is stopped; otherwise it recreates the scheduler if needed
     * and schedules through setInterval.
     */
    public synchronized void start(long delay) {
        CommonUtils2.log("Timer", "start 定时器 times: " + delay);

        if (!stopped) {
            return;
        }
        stopped = false;
        this.uploadCounter = 0;
        // startTimes is 1 when reporting is enabled in QHConfig2 and the given delay otherwise.
        startTimes = QHConfig2.isEnabled() ? 1 : delay;
        if (timerExecutor == null || timerExecutor.isShutdown()) {
            timerExecutor = WatchHandlerManager.getInstance(context).wrapScheduledExecutor(Executors.newSingleThreadScheduledExecutor());
        }
        final long interval = CommonUtils2.getUploadInterval(context, QHStatAgent.DataUploadLevel.L5);
        setInterval(interval);
    }

    /**
     * cancel(true) interrupts a running tick. Both executors are shut down, so start and upload
     * must create new ones.
     */
    public synchronized void stop() {
        // cancel(true) can interrupt a tick that is running. Later starts and uploads must build
        // new executors because both are shut down here.
        if (timerFuture != null && !timerFuture.isCancelled()) {
            timerFuture.cancel(true);
        }
        if (timerExecutor != null && !timerExecutor.isShutdown()) {
            timerExecutor.shutdown();
        }
        if (uploadExecutor != null && !uploadExecutor.isShutdown()) {
            uploadExecutor.shutdown();
        }
        stopped = true;
        CommonUtils2.log("Timer", "stoped 定时器");
    }

    /**
     * Synchronized because both start and the timer's own UploadTask call it.
     */
    final synchronized void setInterval(long interval) {
        CommonUtils2.log("Timer", "上报间隔已由" + this.interval + "变更为：" + interval + "秒");
        this.interval = interval;
        if (timerFuture != null && !timerFuture.isCancelled()) {
            // cancel(false) lets a tick that is running finish, which matters when that tick is
            // the caller.
            timerFuture.cancel(false);
        }
        if (interval > 0) { //必须有上报间隔
            long delay;
            long now = System.currentTimeMillis();

            long last = loadLastTickTime(interval);
            // Example: interval 300 and last tick 120 s ago gives span 120 and delay 180; a tick
            // older than 300 s gives delay 0.
            long span = Math.abs(now - last) / 1000; // 转换为秒
            if (interval > span) {
                delay = interval - span;
            } else {
                delay = 0;
            }

            CommonUtils2.log("Timer", "ConnectionTimer interval:" + interval + ",FirstTime:" + delay + ",span:" + span + ",last:" + last);

            // If the first tick would come later than maxDelay seconds, the timer is stopped
            // instead of scheduled. With maxDelay 30, the delay of 180 above stops it.
            if (delay > maxDelay) {
                stop();
                return;
            }

            timerFuture = timerExecutor.scheduleAtFixedRate(new UploadTask(this), delay, interval, TimeUnit.SECONDS);
        } else {
            // An interval of zero or less stops the timer without cancelling the upload job
            // already queued.
            if (timerExecutor != null) {
                timerExecutor.shutdown();
            }
            if (uploadExecutor != null) {
                uploadExecutor.shutdown();
            }
            stopped = true;
        }
    }
}
