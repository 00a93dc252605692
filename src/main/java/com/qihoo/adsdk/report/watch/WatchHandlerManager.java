/*
 * Sets up a watchdog for tasks that run too long. The singleton creates the shared WatcherMonitor,
 * attaches a listener that reports targets running past a time threshold, and starts a ticker that
 * measures them. Executors wrapped through this class feed that monitor. For a target over the
 * threshold, the listener builds a JSON report with timing, both stack traces and app and device
 * identifiers, and posts it to AppInfo.uploadUrl on one background thread. Debug mode uses a 5 s
 * threshold and 5 s ticks; otherwise the threshold is 30 s and ticks follow the system's
 * once-a-minute TIME_TICK broadcast.
 */
package com.qihoo.adsdk.report.watch;

import android.content.Context;

import com.qihoo.adsdk.report.QHConfig2;
import com.qihoo.adsdk.report.QHStatAgent;
import com.qihoo.adsdk.report.util.AppInfo;
import com.qihoo.adsdk.report.util.CommonUtils2;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WatchHandlerManager {

    /**
     * Set by the first getInstance call and never replaced; the upload task reads it for the
     * package name, channel, app key and Android ID.
     */
    private static volatile Context appContext;
    private static volatile WatchHandlerManager instance;
    private static volatile WatcherMonitor monitor;
    /**
     * Read by accepts on every tick and sent as "maxTime"; a target must run strictly longer than
     * this to be reported.
     */
    private static long thresholdMillis= 30 * 1000L;

    /**
     * Core size 0 with an unbounded queue: ThreadPoolExecutor still starts a thread when none is
     * alive, so uploads run one at a time in submission order, and the thread exits once the queue
     * is empty.
     */
    private static ExecutorService uploadExecutor = new ThreadPoolExecutor(0, 1,
            0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue());

    private static WatcherMonitor.WatchListener listener;

    /**
     * Double-checked locking on the volatile instance makes the constructor, and therefore the
     * ticker start, run once per process; later calls with other contexts return the same
     * instance.
     */
    public static WatchHandlerManager getInstance(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (instance == null) {
            synchronized (WatchHandlerManager.class) {
                if (instance == null) {
                    instance = new WatchHandlerManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Uses the monitor current at call time, so getInstance must have run first or the wrapper
     * gets a null monitor.
     */
    public static ExecutorService wrapExecutor(ExecutorService target) {
        return ExecutorWrapper.wrap(target, monitor);
    }


    public static ScheduledExecutorService wrapScheduledExecutor(ScheduledExecutorService target) {
        return ExecutorWrapper.wrapScheduled(target, monitor);
    }

    private WatchHandlerManager(Context context) {
        CommonUtils2.log("WatcherHandlerManager", "init");
        monitor = new WatcherMonitor();
        listener = new WatchHandlerImpl();
        if (QHConfig2.isDebugMode(context)) {
            //debug
            thresholdMillis = 5 * 1000L;
            monitor.ticker = monitor.new ScheduledTicker();
        } else {
            monitor.ticker = monitor.new IntentTicker(context);
        }

        // The listener is added before the ticker starts, because ScheduledTicker runs its first
        // tick immediately.
        monitor.listeners.add(listener);
        monitor.ticker.start();
    }


    static final class WatchHandlerImpl implements WatcherMonitor.WatchListener {

        /**
         * Holds the TargetKey ids already reported for their current run. Reset and unregister
         * remove an id, so a later overrun of the same target can be reported again. Targets with
         * equal hashCode share one entry.
         */
        private final Set<Long> reported = new HashSet<>();

        @Override
        public final boolean accepts(WatchTarget watch) {
            // Example: with the 30 000 ms threshold, a target measured at 45 000 ms is accepted on
            // the first tick. It is skipped on later ticks because process records its id.
            return watch.tickDuration > thresholdMillis && !this.reported.contains(watch.getKey().id);
        }

        @Override
        public final void process(final WatchTarget target) {
            CommonUtils2.log("WatcherHandlerImpl", "process: " + target);
            // The id is recorded before the enabled, safe-mode and upload-permission checks, so a
            // target skipped by those checks is not retried until it is reset or stopped.
            this.reported.add(target.getKey().id);

            if (!QHConfig2.isEnabled()){
                return;
            }
            if (QHConfig2.isSafeMode(appContext)) {
                return;
            }
            if (!CommonUtils2.canUpload(appContext)){
                return;
            }
            try {
                // The upload runs off the ticker thread because process is called while the
                // monitor's lock is held.
                final Runnable r = new Runnable() {

                    @Override
                    public final void run() {
                        HttpURLConnection conn = null;
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("enqueueTime", target.enqueueTime);
                            jsonObject.put("tickTime", target.tickDuration);
                            jsonObject.put("startTime", target.startTime);
                            jsonObject.put("info", target.getKey().toString());
                            if (target.callerStack != null && target.callerStack.length > 0) {
                                StringBuilder sb1 = new StringBuilder();
                                for (StackTraceElement element : target.callerStack) {
                                    sb1.append(element.toString()).append("\n");
                                }
                                jsonObject.put("callerStack", sb1.toString());
                            }
                            if (target.tickStack != null && target.tickStack.length > 0) {
                                StringBuilder sb1 = new StringBuilder();
                                StackTraceElement[] stackTraceElements = target.tickStack;
                                for (StackTraceElement element : stackTraceElements) {
                                    sb1.append(element.toString()).append("\n");
                                }
                                jsonObject.put("tickStack", sb1.toString());
                            }

                            jsonObject.put("packageName", appContext.getPackageName());
                            jsonObject.put("channel", QHStatAgent.getChannel(appContext));
                            jsonObject.put("appkey", CommonUtils2.getAppKey(appContext));
                            jsonObject.put("androidId", CommonUtils2.getAndroidId(appContext));
                            jsonObject.put("isDebug", QHConfig2.isDebugMode(appContext));
                            jsonObject.put("maxTime",thresholdMillis);

                            final String json = jsonObject.toString();
                            CommonUtils2.log("WatcherHandlerImpl", "jsonData: " + json);
                            String postParam = "p=msdk&content=" + CommonUtils2.encode(json);
                            boolean success = false;
                            try {
                                conn = CommonUtils2.openConnection(AppInfo.uploadUrl, "POST", postParam, "UTF-8");
                                // Only HTTP 200 counts as success. Any other code throws, is
                                // logged, and is rethrown wrapped, so the outer catch logs it
                                // again and the task ends.
                                if (conn.getResponseCode() == 200) {
                                    success = true;
                                }
                                if (!success) {
                                    throw new Exception("upload failed");
                                }
                            } catch (Throwable ex) {
                                CommonUtils2.logException("WatcherHandlerImpl", "readFromPath", ex);
                                throw new Exception(ex);
                            } finally {
                                // The response body is read before disconnecting on both paths. On
                                // failure, reading an error response can itself throw; the inner
                                // finally still disconnects before that exception reaches the
                                // outer catch.
                                if (conn != null) {
                                    if (success) {
                                        CommonUtils2.readStream(conn.getInputStream(), "UTF-8");
                                        conn.disconnect();
                                    } else {
                                        try {
                                            CommonUtils2.readStream(conn.getInputStream(), "UTF-8");
                                        } finally {
                                            conn.disconnect();
                                        }
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            CommonUtils2.logException("WatcherHandlerImpl", "process", t);
                        }
                    }
                };
                uploadExecutor.submit(r);

            } catch (Throwable t) {
                CommonUtils2.logException("WatcherHandlerImpl", "", t);
            }

        }

        @Override
        public final void onTargetStopping(WatchTarget wa) {
            CommonUtils2.log("WatcherHandlerImpl", "onTargetStopping: " + wa);
            this.reported.remove(wa.getKey().id);
        }

        @Override
        public final void onTargetStarted(WatchTarget wa) {
            CommonUtils2.log("WatcherHandlerImpl", "onTargetStarted: " + wa);
        }

        @Override
        public final void onTargetRegistered(WatchTarget wa) {
            CommonUtils2.log("WatcherHandlerImpl", "onTargetRegistered: " + wa);
        }

        @Override
        public final void onTargetReset(WatchTarget wa) {
            CommonUtils2.log("WatcherHandlerImpl", "onTargetReset: " + wa);
            this.reported.remove(wa.getKey().id);
        }
    }


}
