/*
 * Static facade of an analytics SDK that records custom events, errors, sessions and page
 * durations, and hands each to a background executor as a DelayedRunnable from
 * TaskExecutor.getExecutor. init runs its setup once. It sets up the app info, A/B testing, the
 * active-user manager and connectivity listeners that start uploads when the network or screen
 * comes back. onResume (or, after registerActivity, each activity resume) stores the resume
 * wall-clock and elapsed times in static fields. The matching onPause reads them, computes the
 * duration and reports it as a page record through sendActivityInfo, so a pause is only reported
 * after a resume has set resumeTimeMillis. Upload state (uploadFailed, uploadInProgress) is shared
 * between session start and the connectivity listener.
 */
package com.qihoo.adsdk.report;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.adsdk.report.abtest.ABTestConfig;
import com.qihoo.adsdk.report.abtest.ABTestFlags;
import com.qihoo.adsdk.report.abtest.ABTestManager;
import com.qihoo.adsdk.report.control.ControlConfig;
import com.qihoo.adsdk.report.network.ReportSender;
import com.qihoo.adsdk.report.network.SurvivalService2;
import com.qihoo.adsdk.report.store.ReportFacade;
import com.qihoo.adsdk.report.task.AdvEventManager;
import com.qihoo.adsdk.report.task.AppActiveManager;
import com.qihoo.adsdk.report.task.DailyUploadManager;
import com.qihoo.adsdk.report.task.TaskExecutor;
import com.qihoo.adsdk.report.util.AppInfo;
import com.qihoo.adsdk.report.util.ClientInfo;
import com.qihoo.adsdk.report.util.CommonUtils2;
import com.qihoo.adsdk.report.util.ConnectivityMonitor;
import com.qihoo.adsdk.report.util.HeaderExtCache;
import com.qihoo.adsdk.report.util.NetworkUtil;
import com.qihoo.adsdk.report.util.PreferenceStore;
import com.qihoo.adsdk.report.util.ReportDateStore;
import com.qihoo.adsdk.report.util.ReportJsonFactory;
import com.qihoo.adsdk.report.util.SessionIdProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QHStatAgent {
    private static QHStatAgent instance = new QHStatAgent();
    private static boolean enabled = true;
    /**
     * Set by setUploadFailed, for example when a new session finds no pending report; the
     * connectivity listener's reportIfNeeded reads it and, while no LastSendDate is stored, sends
     * an immediate upload.
     */
    static boolean uploadFailed = false;
    /**
     * Besides exposing logging state, it gates the endSession warning and is copied into
     * ABTestFlags.loggingEnabled during init.
     */
    private static boolean loggingEnabled = false;
    /**
     * In-memory copy of the last setChannel value; getChannel returns it, so it is null until
     * setChannel runs in this process.
     */
    private static String channel;
    /**
     * Single page slot written by onPageStart; onPageEnd only logs the name and reports its own
     * pageId argument with pageStartTime.
     */
    private static String pageName;
    private static long pageStartTime;
    private static HandlerThread workerThread = null;
    /**
     * Set at the end of init even when setup threw, so a failed init is never retried.
     */
    private static boolean initialized = false;
    /**
     * Holds what startSession received as its event, which onResume and the lifecycle callbacks
     * fill with the device id; endSession reports it as the page id.
     */
    private static String sessionName;
    private static long pauseTime;
    /**
     * SystemClock.elapsedRealtime at resume; pause subtracts it, so wall-clock changes do not
     * alter the duration. Example: resume at 10000, pause at 70000 gives 60000 ms.
     */
    private static long resumeElapsedTime;
    /**
     * Wall-clock resume time; it stays 0 until the first resume, and endSession skips the report
     * while it is 0 or less. It is also passed to SessionIdProvider.refreshTime by events and
     * listeners.
     */
    static long resumeTimeMillis;
    /**
     * Guards reportIfNeeded against starting a second immediate upload while one is running.
     */
    static boolean uploadInProgress = false;
    private static boolean debugMode = false;
    /**
     * Becomes true once registerActivity has registered lifecycle callbacks; onResume and onPause
     * then return at once, and a second registerActivity is skipped.
     */
    private static boolean sessionTrackingDisabled = false;
    /**
     * Controlled by openActivityDurationTrack; when false, endSession still records the session
     * but skips sendActivityInfo.
     */
    private static boolean reportEnabled = true;
    private static long timeoutMillis = 5000;
    private static long lastReportTime;
    /**
     * Keeps initSurvivalFeedback from adding its connectivity listener more than once.
     */
    private static boolean survivalRegistered = false;
    public static AbTestProvider dataReporter = null;

    /**
     * All API is static, so the class is never instantiated from outside.
     */
    private QHStatAgent() {
    }

    /**
     * 处理数据上报
     *
     * @param context 上下文
     * @param event   上报事件
     */
    public static void onEventWithLabel(Context context, String event, String label, int accuracy,
                                        DataUploadLevel uploadLevel, SamplingPlan samplingPlan) {
        CommonUtils2.log("QHStatAgent",
                "onEvent: context: " + context + " event_id: " + event + " label: " + label + " acc: " + accuracy + " level: " + uploadLevel + " plan: " + samplingPlan);
        // A single label with no map, so dispatchEvent's event map stays empty; tagString and
        // abtest are null.
        dispatchEvent(context, event, label, null, accuracy, uploadLevel, samplingPlan, null, null);
    }

    /**
     * 上报多属性事件
     *
     * @param context 上下文
     * @param event   上报事件
     * @param map     多属性数据
     */
    public static void onEventWithMap(Context context, String event, Map<String, String> map) {
        CommonUtils2.log("QHStatAgent",
                "onEvent: context: " + context + " event_id: " + event + " map: " + map);
        // Defaults are accuracy 1, level L5 and plan A; resolveEventLevel may still replace L5
        // from the control event list.
        dispatchEvent(context, event, null, map, 1, DataUploadLevel.L5, SamplingPlan.A, null, null);
    }

    public static void onEventWithMapDetailed(Context context, String event, Map<String, String> map, int accuracy, DataUploadLevel uploadLevel, SamplingPlan samplingPlan) {
        CommonUtils2.log("QHStatAgent",
                "onEvent: context: " + context + " event_id: " + event + " map: " + map + " acc: " + accuracy + " level: " + uploadLevel + " plan: " + samplingPlan);
        dispatchEvent(context, event, null, map, accuracy, uploadLevel, samplingPlan, null, null);
    }

    /**
     * 统一处理事件上报入口
     *
     * @param context      上下文
     * @param event        上报事件
     * @param label        单属性数据
     * @param map          多属性数据
     * @param uploadLevel  事件上报优先级
     * @param samplingPlan 事件上报采样方案
     */
    private static void dispatchEvent(final Context context, final String event, final String label, final Map<String, String> map, final int accuracy, final DataUploadLevel uploadLevel, SamplingPlan samplingPlan, final String tagString, final AbTestTag abtest) {
        // Everything on the caller's side is inside this try, so a failure in AppInfo or the
        // executor is only logged and never reaches the caller.
        try {
            final Context reportContext = AppInfo.getReportContext(context);
            // Runs on the caller thread before queuing, using the last resume time.
            SessionIdProvider.refreshTime(reportContext, resumeTimeMillis);
            // The entries are copied into a new HashMap before queuing, so changes the caller
            // makes to its map after this returns do not reach the queued event.
            final Map<String, String> eventMap = new HashMap<>();
            if (map != null && map.size() > 0) {
                eventMap.putAll(map);
            }
            DelayedRunnable activeStartTask = new DelayedRunnable(false) {
                @Override
                public void doWork() {
                    // The level is resolved on the executor, not on the caller thread; the lookup
                    // can also fire AdvEventManager for events flagged "t".
                    DataUploadLevel useLevel = resolveEventLevel(reportContext, event, uploadLevel);
                    TaskExecutor.enqueueEvent(reportContext, event, label, eventMap, accuracy, useLevel, samplingPlan, tagString, abtest);
                }
            };
            TaskExecutor.getExecutor(reportContext).execute(activeStartTask);
        } catch (Throwable e) {
            CommonUtils2.logException("QHStatAgent", "onEvent", e);
        }
    }

    /**
     * 设置默认上报策略
     *
     * @param context     Context上下文
     * @param reportModel 上报类型，只处理 0 和 1
     */
    public static void setDefaultReportPolicy(Context context, int reportModel) {
        CommonUtils2.log("QHStatAgent",
                "setDefaultReportPolicy: context: " + context + " reportModel: " + reportModel);
        try {
            // init comes first, so the SDK is set up even when the value is rejected below.
            init(context);
            Context reportContext = AppInfo.getReportContext(context);

            CommonUtils2.log("reportType", String.valueOf(reportModel));
            // 非正常值，不做处理
            if (reportModel != 0 && reportModel != 1) {
                return;
            }

            // Only a change triggers work: 1 while the stored model is 0 sends a non-immediate
            // report, 0 while it is 1 resets the model; the same value just falls through to the
            // save.
            if (reportModel == 1 && CommonUtils2.getReportModel(reportContext) == 0) {
                CommonUtils2.sendReport(reportContext, false);
            } else if (reportModel == 0 && CommonUtils2.getReportModel(reportContext) == 1) {
                CommonUtils2.resetReportModel(reportContext);
            }
            // Saved as a Long under "local_report_policy" on every accepted call, even when the
            // model did not change.
            NetworkUtil.save(reportContext, "local_report_policy", (Object) Long.valueOf(reportModel));
        } catch (Throwable e) {
            CommonUtils2.logException("QHStatAgent",
                    "setDefaultReportPolicy", e);
        }
    }

    public static void setChannel(Context context, String channelId) {
        CommonUtils2.log("QHStatAgent",
                "setChannel: context: " + context + " channel: " + channelId);
        try {
            // 保存渠道值
            channel = channelId;
            // Persisted per app key under "ch".
            ClientInfo.storeValue(context, CommonUtils2.getAppKey(context), "ch", channel);
        } catch (Throwable e) {
            CommonUtils2.logException("QHStatAgent",
                    "setChannel", e);
        }
    }

    /**
     * Session 开始
     *
     * @param context 上下文
     * @param event   session事件
     */
    private static void startSession(final Context context, final String event, final long elapsedTime) {
        try {
            // Both times are taken on the caller thread before queuing, so a pause arriving before
            // this task runs already sees them.
            resumeTimeMillis = System.currentTimeMillis();
            resumeElapsedTime = elapsedTime;
            sessionName = event;
            CommonUtils2.log("Session", "onResume------->" + sessionName);
            DelayedRunnable activeStartTask = new DelayedRunnable(true) {
                @Override
                public void doWork() {
                    try {
                        // 重置
                        PreferenceStore.putValue(context, "QH_SDK_sessionID", "session_last_onpause_time", 0L);
                        // init returns at once after the first run, so this only matters when no
                        // init ran before the first resume.
                        init(context);
                        Boolean isNewSession = SessionIdProvider.isNewSession(context, resumeTimeMillis);
                        // 若是新session,则保存开始日期
                        if (isNewSession) {
                            ReportDateStore.updateDate(context, ReportDateStore.ReportDateKey.StartDate.name());

                            JSONObject clientData = ReportJsonFactory.buildHeader(context, resumeTimeMillis);
                            CommonUtils2.log("QHStatAgent", clientData.toString());
                            // Inside this branch isNewSession is true, so the delay argument is 3;
                            // the session header goes out at level L5.
                            ReportFacade.reportWithDelay(context, clientData, isNewSession ? 3 : 0, QHStatAgent.DataUploadLevel.L5);

                            // With pending data an immediate upload starts; otherwise uploadFailed
                            // is set, and the connectivity listener then uploads as soon as the
                            // network is reported available.
                            if (CommonUtils2.hasPendingReport(context)) {
                                CommonUtils2.sendReport(context, isNewSession);
                            } else {
                                CommonUtils2.log("clientData", clientData.toString());
                                setUploadFailed(true);
                            }
                        }
                    } catch (Throwable e) {
                        // Internal failures are reported as "dcsdk" errors only when bit 2 of the
                        // debug flags is set; onError caps those at three.
                        if (CommonUtils2.isBitSet(AppInfo.getDebugFlags(), 2)) {
                            // 记录异常
                            QHStatAgent.onError(context, CommonUtils2.stackTraceOf(e), "dcsdk");
                        }
                    }
                }
            };
            TaskExecutor.getExecutor(context).execute(activeStartTask);
        } catch (Throwable e) {
            CommonUtils2.logException("QHStatAgent", "", e);
        }
    }

    /**
     * Session 结束
     *
     * @param context   上下文
     * @param pageId    session事件
     * @param endMillis session结束时间
     * @param duration  session持续时间
     */
    private static void endSession(final Context context, final String pageId, final long endMillis, final long duration) {
        try {
            // No resume has been recorded yet, so there is no start time to pair with this pause.
            if (resumeTimeMillis <= 0) {
                if (isLoggingEnabled()) {
                    Log.w("QHStatAgent", "start is 0");
                }
                return;
            }

            // Captured now so that a later resume overwriting resumeTimeMillis cannot change this
            // session's start.
            final long startMillis = resumeTimeMillis;
            DelayedRunnable task = new DelayedRunnable(true) {
                @Override
                public void doWork() {
                    try {
                        // 最后一次退出应用页面
                        SessionIdProvider.markPauseTime(context, endMillis);
                        PreferenceStore.putValue(context, "QH_SDK_sessionID", "session_last_onpause_time", endMillis);
                        try {
                            if (!initialized) {
                                init(context);
                            }

                            // The session is recorded even when reportEnabled is false; only the
                            // page report below depends on it.
                            SessionIdProvider.recordSession(context, pageId, duration, endMillis);
                            if (reportEnabled) {
                                // Session reports never carry an activity or caller, and always
                                // tag A.
                                String activity = null, caller = null;

                                AbTestTag abtest = AbTestTag.A;
                                sendActivityInfo(context, pageId, startMillis, endMillis,
                                        duration, activity, caller, abtest);
                            }
                        } catch (Throwable e) {
                            CommonUtils2.logException("QHStatAgent", "postOnPauseInfo", e);
                        }
                    } catch (Throwable e) {
                        if (CommonUtils2.isBitSet(AppInfo.getDebugFlags(), 2)) {
                            // 记录异常
                            QHStatAgent.onError(context, CommonUtils2.stackTraceOf(e), "dcsdk");
                        }
                    }
                }
            };
            TaskExecutor.getExecutor(context).execute(task);
        } catch (Throwable e) {
            CommonUtils2.logException("QHStatAgent", "onPause", e);
        }
    }

    /**
     * 处理session信息
     *
     * @param context   上下文
     * @param pageId    session事件
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param duration  session持续时间
     * @param activity  触发事件
     * @param caller    调用包名
     */
    private static void sendActivityInfo(final Context context, final String pageId, final long startTime,
                                         final long endTime, final long duration, final String activity, final String caller, final AbTestTag abtest) {
        // Queued as its own task, so from endSession the report runs after the current task
        // finishes.
        DelayedRunnable task = new DelayedRunnable(true) {
            @Override
            public void doWork() {
                try {
                    if (!initialized) {
                        init(context);
                    }

                    // 判断是否有获取ACTIVITY的权限，再判断是否需要上报
                    if (AppInfo.getClientInfo(context).isFeatureEnabled(11)
                            && AppInfo.shouldReport(context, "activity")) {
                        // The key is "DataUploadLevel" plus "Page", default "L5".
                        String levelString = HeaderExtCache.getString(context, "DataUploadLevel" + DataType.Page.name(), "L5");
                        JSONObject object = ReportJsonFactory.buildSessionEvent(pageId, startTime, endTime, duration, activity, caller, abtest);
                        CommonUtils2.log("QHStatAgent", object.toString());
                        String sessionId = SessionIdProvider.getSessionId(context);
                        // valueOf throws IllegalArgumentException for any string other than L1, L5
                        // or L9; the catch below then drops this report.
                        DataUploadLevel level = DataUploadLevel.valueOf(levelString);
                        // The engine is created on first use if init has not set it up yet.
                        if (ReportFacade.engine == null) {
                            ReportFacade.init(context);
                        }
                        String appKey = CommonUtils2.getAppKey(context);
                        // Page records go through the engine's reportException path with type
                        // "activity" and the current session id.
                        ReportFacade.engine.reportException(context, appKey, "activity", sessionId, object, level);
                        AppActiveManager.start(context);
                        // In debug mode, pending data is uploaded immediately after each page
                        // record.
                        if (QHConfig2.isDebugMode(context) && CommonUtils2.hasPendingReport(context)) {
                            CommonUtils2.log("activityInfo", object.toString());
                            CommonUtils2.sendReport(context, true);
                        }
                    } else {
                        CommonUtils2.logWarn("QHStatAgent", "Qdas SDK 没有开通'页面访问路径'权限或者设置了'采样'，如有问题请联系数据中心");
                        CommonUtils2.log("QHStatAgent", "ActivityFlag:" + AppInfo.getClientInfo(context).isFeatureEnabled(11) + ",shouldReport:" + AppInfo.shouldReport(context, "activity"));
                    }
                } catch (Exception e) {
                    if (CommonUtils2.isBitSet(AppInfo.getDebugFlags(), 2)) {
                        // 记录异常
                        QHStatAgent.onError(context, CommonUtils2.stackTraceOf(e), "dcsdk");
                    }
                    CommonUtils2.logException("QHStatAgent", "", e);
                }
            }
        };
        TaskExecutor.getExecutor(context).execute(task);
    }

    /**
     * Builds an error record and uploads it on the executor; the caller thread only resolves the
     * report context.
     */
    public static void onError(Context context, final String error, final String type) {
        CommonUtils2.log("QHStatAgent",
                "onError: context: " + context + " error: " + error + " level: " + type);
        try {
            final Context reportContext = AppInfo.getReportContext(context);
            DelayedRunnable activeStartTask = new DelayedRunnable(true) {
                @Override
                public void doWork() {
                    try {
                        // init is synchronized and sets initialized before releasing the lock, so
                        // when this task was queued from init's own catch block the call returns
                        // without redoing setup.
                        init(reportContext);
                        // "dcsdk" is matched ignoring case; the shared counter lets the first
                        // three through and drops the rest, e.g. counts 0, 1, 2 pass and raise it
                        // to 3, so the fourth returns.
                        if (type != null && type.equalsIgnoreCase("dcsdk")) {
                            if (AppInfo.dcsdkErrorCount >= 3) {
                                return;
                            } else {
                                AppInfo.dcsdkErrorCount += 1;
                            }
                        }
                        String did = CommonUtils2.getDeviceId(reportContext);

                        // 上报版本
                        JSONObject entry = ReportJsonFactory.buildErrorReport(error, type, did, System.currentTimeMillis(),
                                AppInfo.getVersionName());
                        CommonUtils2.log("QHStatAgent", entry.toString());
                        // This local shadows the method's context parameter for the rest of the
                        // task.
                        Context context = AppInfo.getReportContext(reportContext);
                        ReportFacade.reportException(context, SessionIdProvider.getSessionId(context), entry);

                        // Debug mode forces an immediate upload when data is pending.
                        if (QHConfig2.isDebugMode(context) && CommonUtils2.hasPendingReport(context)) {
                            CommonUtils2.sendReport(reportContext, true);
                        }
                    } catch (Throwable e) {
                        CommonUtils2.logException("QHStatAgent", "postErrorInfo", e);
                    }
                }
            };
            TaskExecutor.getExecutor(reportContext).execute(activeStartTask);
        } catch (Throwable e) {
            CommonUtils2.logException("QHStatAgent", "onError", e);
        }
    }

    /**
     * 初始化 SDK
     *
     * @param context 上下文
     */
    public static synchronized void init(final Context context) {
        CommonUtils2.log("QHStatAgent", "init");
        // Later calls return here; because the method is synchronized, concurrent callers wait
        // until the first run finishes.
        if (initialized) {
            return;
        }
        // Falls back to the passed context if getApplicationContext throws.
        Context applicationContext = context;
        try {
            applicationContext = context.getApplicationContext();
        } catch (Throwable ignored) {
        }
        try {
            AppInfo.init(applicationContext);
            // A/B testing is set up only when QHConfig2 reports the SDK ready; its config reads
            // from the passed context, not the application context.
            if (QHConfig2.isSdkReady()) {
                final ABTestConfig config = new ABTestConfig();
                // The channel code is copied only when non-empty, leaving ABTestConfig's own
                // default otherwise.
                if (!TextUtils.isEmpty(CommonUtils2.getChannelCode(context))) {
                    config.channel = CommonUtils2.getChannelCode(context);
                }
                if (QHStatAgent.isLoggingEnabled()) {
                    ABTestFlags.loggingEnabled = true;
                }
                if (QHConfig2.isDebugMode(context)) {
                    config.debugMode = true;
                }

                // A stored user id is passed only when present; the default is the empty string.
                String uid = HeaderExtCache.getString(context, "uid", "");
                if (!TextUtils.isEmpty(uid)) {
                    config.userId = uid;
                }
                if (QHConfig2.getAbTestApi() != null) {
                    config.abTestApi = QHConfig2.getAbTestApi();
                }
                ABTestManager.init(context, CommonUtils2.getAppKey(context), config);
            }
            // These two run on the caller thread; the rest of the setup is deferred to the
            // executor.
            AppActiveManager.init(applicationContext);
            QHStatAgent.initSurvivalFeedback(applicationContext);
            final Context appContext = applicationContext;
            // Any Throwable inside is swallowed without logging, so a failure skips every later
            // step of this task.
            DelayedRunnable activeStartTask = new DelayedRunnable(false) {
                @Override
                public void doWork() {
                    try {
                        NetworkUtil.refresh(appContext);
                        // 初始化上报sender
                        ReportSender.init(appContext);
                        try {
                            CommonUtils2.log("QHStatAgent", "startListener");
                            // When either event reports the network available, it tries an upload
                            // and restarts the active-user manager; screen-off does nothing.
                            ConnectivityMonitor.ConnectivityListener listener = new ConnectivityMonitor.ConnectivityListener() {
                                @Override
                                public void onScreenOff() {

                                }

                                @Override
                                public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
                                    CommonUtils2.log("QHStatAgent", "onConnectivityChanged:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
                                    if (networkIsAvailable) {
                                        reportIfNeeded();
                                        AppActiveManager.start(appContext);
                                    }
                                }

                                @Override
                                public void onScreenOn(boolean networkIsAvailable, int networkClass) {
                                    CommonUtils2.log("QHStatAgent", "onScreenOn:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
                                    if (networkIsAvailable) {
                                        reportIfNeeded();
                                        AppActiveManager.start(appContext);
                                    }
                                }

                                // Does nothing until a session has stored StartDate. Without
                                // LastSendDate it uploads immediately only when uploadFailed is
                                // set. Otherwise it waits one second and, if checkPolicy returns
                                // false, starts a non-immediate upload.
                                private void reportIfNeeded() {
                                    String key = ReportDateStore.ReportDateKey.StartDate.name();
                                    boolean markedStartDate = ReportDateStore.hasDate(appContext, key);
                                    if (!markedStartDate) {
                                        return;
                                    }
                                    SessionIdProvider.refreshTime(appContext, resumeTimeMillis);
                                    String lastSendDateKey = ReportDateStore.ReportDateKey.LastSendDate.name();
                                    boolean flag = ReportDateStore.hasDate(appContext, lastSendDateKey);
                                    if (!flag) {
                                        if (uploadFailed) {
                                            CommonUtils2.log("QHStatAgent", "立即上报");
                                            if (uploadInProgress) {
                                                return;
                                            }
                                            uploadInProgress = true;
                                            CommonUtils2.sendReport(appContext, true);
                                            // The flag is cleared after sendReport returns, so a
                                            // new immediate upload can start on the next event.
                                            uploadInProgress = false;
                                        }
                                        return;
                                    }
                                    try {
                                        // Any interruption or failure in the wait, policy check or
                                        // upload is ignored.
                                        Thread.sleep(1000);
                                        boolean b = ReportFacade.checkPolicy(appContext);
                                        if (!b) {
                                            CommonUtils2.log("QHStatAgent", "has data, starting...");
                                            CommonUtils2.sendReport(appContext, false);
                                        }
                                    } catch (Throwable ignored) {
                                    }
                                }
                            };
                            ConnectivityMonitor.addListener(appContext, listener);
                        } catch (Throwable e) {
                            CommonUtils2.logException("QHStatAgent", "startListener", e);
                        }
                        // 保存型号
                        AppInfo.refreshAppInfo(appContext);
                        // 手动模式和安全模式，不获取配置
                        if (!QHConfig2.isManualMode(context) && !QHConfig2.isSafeMode(context)) {
                            ControlConfig.update(appContext);
                        }
                        // 没有appkey 产生日志
                        if (TextUtils.isEmpty(CommonUtils2.getAppKey(appContext))) {
                            CommonUtils2.logError("QHStatAgent", "Qdas SDK error appkey=null  please set appkey");
                        }
                        // 无渠道，产生警告
                        if (TextUtils.isEmpty(CommonUtils2.getChannelCode(appContext))) {
                            CommonUtils2.logWarn("QHStatAgent", "Qdas SDK error channel=null  please set channel");
                        }
                        DailyUploadManager.init(appContext);
                    } catch (Throwable ignored) {
                    }
                }
            };
            TaskExecutor.getExecutor(applicationContext).execute(activeStartTask);
        } catch (Throwable e) {
            if (CommonUtils2.isBitSet(AppInfo.getDebugFlags(), 2)) {
                // 记录异常
                QHStatAgent.onError(context, CommonUtils2.stackTraceOf(e), "dcsdk");
            }
            CommonUtils2.logException("QHStatAgent", "", e);
        }
        // Reached after both success and a caught failure.
        initialized = true;
    }

    /**
     * 设置上报失败标记
     *
     * @param isFailed set value of isUploadFailed
     */
    public static void setUploadFailed(boolean isFailed) {
        CommonUtils2.log("QHStatAgent", "setUploadFailed isUploadFailed: " + isFailed);
        QHStatAgent.uploadFailed = isFailed;
    }

    /**
     * 设置日志开关
     *
     * @param loggingEnabled 日志开关
     */
    public static void setLoggingEnabled(boolean loggingEnabled) {
        CommonUtils2.log("QHStatAgent", "setLoggingEnabled enableLogging: " + loggingEnabled);
        QHStatAgent.loggingEnabled = loggingEnabled;
    }

    /**
     * 获取日志状态信息
     *
     * @return 日志状态
     */
    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * 按控制列表确定上报事件优先级
     *
     * @param context     上下文
     * @param event       上报事件
     * @param uploadLevel 事件优先级
     */
    private static DataUploadLevel resolveEventLevel(Context context, String event, DataUploadLevel uploadLevel) {
        try {
            // The control list maps an event name to a JSON string, stored under the event name in
            // "SP_EVENTLIST_FILE_NAME".
            String eventLevel = PreferenceStore.getString(context, "SP_EVENTLIST_FILE_NAME", event);
            // Events not in the list keep the caller's level.
            if (TextUtils.isEmpty(eventLevel)) {
                // eventName 不在eventList里
                CommonUtils2.log("QHStatAgent", "onEvent eventName is not in control eventList eventName: " + event);
                return uploadLevel;
            }

            JSONObject object = new JSONObject(eventLevel);
            // The presence of "t", whatever its value, fires AdvEventManager for this event.
            if (object.has("t")) {
                AdvEventManager.uploadEvent(context, event);
            }
            // Only 5 and 9 change the level: {"l":9} with L1 passed gives L9, while {"l":1} keeps
            // L1.
            if (object.has("l")) {
                int level = object.getInt("l");
                if (level == 5) {
                    uploadLevel = DataUploadLevel.L5;
                } else if (level == 9) {
                    uploadLevel = DataUploadLevel.L9;
                }
            }
        } catch (Throwable e) {
            return uploadLevel;
        }
        return uploadLevel;
    }

    /**
     * 数据上报优先级分类
     */
    public enum DataUploadLevel {
        /**
         * Constant names are matched by valueOf against stored strings such as "L5", so renaming
         * one breaks stored levels.
         */
        L1,
        L5,
        L9,
    }

    /*
     * 数据类型
     */
    public enum DataType {
        /**
         * Its name forms the preference key "DataUploadLevelPage" read by sendActivityInfo.
         */
        Page,
    }

    /**
     * Passed through unchanged to TaskExecutor.enqueueEvent; onEventWithMap uses A.
     */
    public enum SamplingPlan {
        A,
        B,
        NONE;
    }

    public static enum ExtraTagIndex {
        i1,
        i2,
        i3,
        i4,
        i5,
        i6,
        i7,
        i8,
        i9,
        i10,
    }

    /**
     * A failure to start the service is only logged.
     */
    protected static void startSurvivalService(Context context) {
        try {
            SurvivalService2.start(context);
        } catch (Throwable e) {
            CommonUtils2.logException("QHStatAgent", "startSurvivalService", e);
        }
    }

    /**
     * 活跃用户留存
     */
    @Deprecated
    public static void initSurvivalFeedback(Context context) {
        CommonUtils2.log("QHStatAgent", "survivalFeedback context: " + context);
        try {
            final Context reportContext = AppInfo.getReportContext(context);
            CommonUtils2.log("survivalFeedback", "registed=" + survivalRegistered);
            if (!survivalRegistered) {
                ConnectivityMonitor.ConnectivityListener listener = new ConnectivityMonitor.ConnectivityListener() {

                    @Override
                    public void onScreenOff() {

                    }

                    @Override
                    public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
                        CommonUtils2.log("survivalFeedback", "onConnectivityChanged:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
                        handleNetworkChange(networkIsAvailable, networkClass);
                    }

                    @Override
                    public void onScreenOn(boolean networkIsAvailable, int networkClass) {
                        CommonUtils2.log("survivalFeedback", "onScreenOn:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
                        handleNetworkChange(networkIsAvailable, networkClass);
                    }

                    // Checks run in order: manual mode and safe mode stop here; debug mode starts
                    // the service every time, skipping the date checks below.
                    private void handleNetworkChange(boolean networkIsAvailable, int networkClass) {
                        CommonUtils2.log("survivalFeedback", "当前网络名称：" + networkClass + ",networkIsAvailable:" + networkIsAvailable);
                        try {
                            // Uses the outer context, while the mode and date checks below use the
                            // report context.
                            SessionIdProvider.refreshTime(context, resumeTimeMillis);

                            // 手动模式，不上报
                            if (QHConfig2.isManualMode(reportContext)) {
                                return;
                            }
                            // 安全模式，不上报
                            if (QHConfig2.isSafeMode(reportContext)) {
                                return;
                            }
                            if (QHConfig2.isDebugMode(reportContext)) {
                                CommonUtils2.log("survivalFeedback", "当前开启了调试模式");
                                startSurvivalService(reportContext);
                                return;
                            }
                            // On Wi-Fi, only a missing SurvivalSendDate starts the
                            // service. Any other class also starts it once SurvivalSendTime is
                            // older than the send interval.
                            if (networkClass == CommonUtils2.NETWORK_WIFI) {
                                if (!ReportDateStore.hasDate(reportContext, ReportDateStore.ReportDateKey.SurvivalSendDate.name())) {
                                    startSurvivalService(reportContext);
                                }
                            } else {
                                if (ReportDateStore.isTimeUp(reportContext, ReportDateStore.ReportDateKey.SurvivalSendTime.name(), AppInfo.getSendInterval(reportContext))
                                        || !ReportDateStore.hasDate(reportContext, ReportDateStore.ReportDateKey.SurvivalSendDate.name())) {
                                    startSurvivalService(reportContext);
                                }
                            }
                        } catch (Throwable e) {
                            CommonUtils2.logException("QHStatAgent", "", e);
                        }
                    }
                };
                ConnectivityMonitor.addListener(reportContext, listener);
                // Set only after addListener returns, so if registration throws the next call
                // tries again.
                survivalRegistered = true;
            }
        } catch (Throwable e) {
            CommonUtils2.logException("QHStatAgent", "survivalFeedback", e);
        }
    }

    /**
     * 记录AppStart事件，进行统计。
     *
     * @param context <code>Context</code>
     */
    public static void onResume(final Context context) {
        CommonUtils2.log("QHStatAgent", "onResume: context: " + context);
        try {
            // Ignored once registerActivity is active, so sessions are not started twice.
            if (sessionTrackingDisabled) {
                return;
            }
            final Context reportContext = AppInfo.getReportContext(context);

            // The device id is passed as the session name, which endSession later reports as the
            // page id.
            startSession(reportContext, CommonUtils2.getDeviceId(context), SystemClock.elapsedRealtime());
        } catch (Throwable e) {
            CommonUtils2.logException("QHStatAgent", "onResume", e);
        }
    }

    /**
     * 记录AppEnd事件，进行统计。
     */
    public static void onPause(final Context context) {
        CommonUtils2.log("QHStatAgent", "onPause: context: " + context);
        try {
            if (sessionTrackingDisabled) {
                return;
            }
            final Context reportContext = AppInfo.getReportContext(context);
            // Duration comes from elapsed time since the last resume; with no resume, endSession
            // returns because resumeTimeMillis is 0.
            endSession(reportContext, sessionName, System.currentTimeMillis(),
                    SystemClock.elapsedRealtime() - resumeElapsedTime);
        } catch (Throwable e) {
            CommonUtils2.logException("QHStatAgent", "onPause", e);
        }
    }

    /**
     * The context is not read.
     */
    public static String getChannel(Context context) {
        return channel;
    }

    /**
     * One slot: the page named here is paired with the next onPageEnd.
     */
    public static void onPageStart(Context context, String pageId) {
        CommonUtils2.log("QHStatAgent", "onPageStart: context: " + context + " page: " + pageId);
        pageName = pageId;
        // A second start before onPageEnd overwrites this time.
        pageStartTime = System.currentTimeMillis();
    }

    /**
     * Reports the page from the last onPageStart to now, as a page record of its own.
     */
    public static void onPageEnd(Context context, String pageId) {
        CommonUtils2.log("QHStatAgent", "onPageEnd: context: " + context + " page: " + pageId + " start: " + pageName);
        try {
            long endMillis = System.currentTimeMillis();
            // The pageId argument is reported, not the stored pageName. Example: start at 1000 and
            // end at 4500 gives 3500 ms; without any onPageStart, pageStartTime is 0 and the
            // duration equals endMillis.
            sendActivityInfo(AppInfo.getReportContext(context), pageId, pageStartTime, endMillis,
                    endMillis - pageStartTime, null, null, AbTestTag.A);
        } catch (Throwable e) {
            CommonUtils2.logException("QHStatAgent", "onPageEnd", e);
        }
    }

    /**
     * Sessions then follow the activities' own resume and pause, and manual onResume and onPause
     * calls are ignored. Registers once.
     */
    public static void registerActivity(Application application) {
        // The same flag serves as the "already registered" guard; a null application is ignored.
        if (application == null || sessionTrackingDisabled) {
            return;
        }
        // Set before registering, so manual onResume and onPause calls become no-ops from now on.
        sessionTrackingDisabled = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Every activity resume starts a new session timing; moving between activities
                // pauses the old one before resuming the new one.
                startSession(AppInfo.getReportContext(activity), CommonUtils2.getDeviceId(activity), SystemClock.elapsedRealtime());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                endSession(AppInfo.getReportContext(activity), sessionName, System.currentTimeMillis(),
                        SystemClock.elapsedRealtime() - resumeElapsedTime);
            }

            // Only resume and pause drive sessions; the other callbacks do nothing.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * With false, a session's end no longer reports its duration as a page.
     */
    public static void openActivityDurationTrack(Context context, boolean enable) {
        // init runs first; the flag affects only endSession, while onPageEnd reports regardless.
        init(context);
        reportEnabled = enable;
    }
}
