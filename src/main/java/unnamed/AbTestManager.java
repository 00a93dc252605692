/*
 * Implements the AbTestClient entry points for A/B testing. init binds an AbTestUpdater to the
 * given configuration, may queue a control-experiment refresh, saves custom labels and asks the
 * updater to refresh tests, then registers for connectivity and screen events and starts an
 * AbTestSession. Later calls read and write preferences through ABTestSpUtil, keyed by the config
 * id or the updater's appKey. Two keys matter most: the cached server response under
 * "abtest_cachedTests" and the joined list under "join_abtest_testList". joinTest appends to the
 * joined list on a background executor, and getCurrentTests rebuilds TestInfo objects from the
 * cache into the updater's tests list. Most methods depend on the context, config and updater that
 * init sets.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.adsdk.report.DelayedRunnable;
import com.qihoo.adsdk.report.QHConfig2;
import com.qihoo.adsdk.report.QHStatAgent;
import com.qihoo.adsdk.report.abtest.ABTestConfig;
import com.qihoo.adsdk.report.abtest.ABTestFlags;
import com.qihoo.adsdk.report.abtest.ABTestListener;
import com.qihoo.adsdk.report.abtest.AbTestDataHandler;
import com.qihoo.adsdk.report.abtest.AbTestSession;
import com.qihoo.adsdk.report.abtest.TestInfo;
import com.qihoo.adsdk.report.abtest.TestList;
import com.qihoo.adsdk.report.task.TaskExecutor;
import com.qihoo.adsdk.report.util.AppInfo;
import com.qihoo.adsdk.report.util.ConnectivityMonitor;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AbTestManager implements AbTestClient {

    private static long timeoutMillis = 30*1000;

    ABTestConfig abTestConfig;
    private String configId;
    private Context context;
    AbTestUpdater configManager;
    /**
     * Handler built from the config's testConfig listener, or null when none was given; init
     * reaches it again as updater.listener.testManager to call save().
     */
    volatile AbTestDataHandler testManager;

    /**
     * 设置抽象数据处理类
     */
    private void setTestManager(ABTestListener testManager) {
        // A null listener clears the handler. Otherwise the listener is wrapped in a
        // ListenerNotifier bound to the current context and config id, so context and abTestConfig
        // must already be assigned.
        if (testManager == null) {
            this.testManager = null;
        } else {
            this.testManager = new ListenerNotifier(this.context, abTestConfig.configId, false, false, testManager);
        }
    }

    /**
     * Returns false if either side is null, otherwise String.equals; for example "a","a" gives
     * true and null,null gives false.
     */
    private static boolean safeEquals(String s1, String s2) {
        return s1 != null && s2 != null && s1.equals(s2);
    }

    @Override
    public void init(Context context, ABTestConfig abTestConfig) {
        ABTestFlags.logInfo("init: abTestConfig: " + abTestConfig);
        // Any failure in the steps below is caught and only logged, so init never throws but may
        // leave later fields unset.
        try {
            this.context = context;
            this.abTestConfig = abTestConfig;
            // Must come after the two assignments above, because setTestManager reads both context
            // and abTestConfig.configId.
            setTestManager(abTestConfig.testConfig);

            long openTime;
            long startTime;
            configId = abTestConfig.configId;

            // The updater receives this manager; init itself reads abTestConfig and testManager
            // back through updater.listener further down.
            configManager = new AbTestUpdater(context, configId, this);

            // Without options the session start time is 0. With options, "$start_time" is read as
            // a long and the refresh flag is stored.
            if (this.abTestConfig.options == null) {
                startTime = 0;
            } else {
                startTime = this.abTestConfig.options.getLong("$start_time");

                final String abUpdateTest = (String) this.abTestConfig.options.get("beta_update_test");
                this.abTestConfig.options.get("beta_track_test");
                this.abTestConfig.options.get("beta_control_test");

                // Only a non-empty "beta_update_test" replaces the process-wide
                // AppInfo.betaUpdateTest, which every updateTestNow call in this class passes on.
                if (!TextUtils.isEmpty(abUpdateTest)) {
                    AppInfo.betaUpdateTest = abUpdateTest;
                }

                // Stored under the config id; getCurrentTests reads the same flag from options
                // directly, not this stored copy.
                ABTestSpUtil.put(context, configId, "disableTestRefresh", this.abTestConfig.options.getBoolean("disableTestRefresh"));
            }
            openTime = System.currentTimeMillis();

            AbTestUpdater c = this.configManager;
            // The control refresh is skipped entirely when QHConfig2 reports manual or safe mode
            // for the updater's static appContext.
            if (QHConfig2.isManualMode(AbTestUpdater.appContext)) {
                String str = "updateControl now is manualMode";
                ABTestFlags.logInfo(str);
            } else if (QHConfig2.isSafeMode(AbTestUpdater.appContext)) {
                String notice = "updateControl now is safeMode";
                ABTestFlags.logInfo(notice);
            } else {
                final Context applicationContext = AbTestUpdater.appContext;
                long lastControlUpdate = ABTestSpUtil.getLong(applicationContext, c.appKey, "lastControlUpdate", 0);//上次更新控制实验的时间
                // Elapsed seconds since the last control update. The default of 0 makes a first
                // run see a very large interval, so it refreshes.
                long interval = (System.currentTimeMillis() - lastControlUpdate) / 1000;
                String notice = "" + interval + "";
                ABTestFlags.logInfo(notice);
                // The stored interval is in hours (default 24) and is converted to seconds. A last
                // update 25 hours ago gives 90000 s, which reaches 24*3600 = 86400, so a
                // ControlUpdateTask is queued.
                if (interval >= ABTestSpUtil.getLong(AbTestUpdater.appContext, c.appKey, "controlInterval", 24) * 3600) {
                    ControlUpdateTask controlUpdateTask = new ControlUpdateTask(c, applicationContext);

                    TaskExecutor
                            .getExecutor(applicationContext)
                            .execute(controlUpdateTask);
                }
            }

            // Stored labels are read before and after saving. The comparison becomes the third
            // updateTestNow argument: true when the stored labels did not change, including when
            // no labels were given.
            String last = ABTestSpUtil.getString(context, configId, "cachedCustomLabels", "");
            if (abTestConfig.customLabels != null) {
                this.configManager.saveCustomLabels(abTestConfig.customLabels);
            }

            String now = ABTestSpUtil.getString(context, configId, "cachedCustomLabels", "");

            this.configManager.updateTestNow(AppInfo.betaUpdateTest, abTestConfig, safeEquals(last, now));

            // Registration uses the application context. The listener below requests a refresh
            // when the network is available or the screen turns on.
            ConnectivityMonitor.registerReceiver(context.getApplicationContext());
            ConnectivityMonitor.addListener(context, this.connectivityListener);

            // The session starts with startTime from options (or 0) and openTime captured before
            // the control check.
            AbTestSession.start(context, configId, startTime, openTime);

            AbTestUpdater updater = this.configManager;
            // The completion flag defaults to true, so a missing value does nothing. Only an
            // explicit false with a configured listener re-runs save(); a non-null testConfig
            // means setTestManager created testManager.
            boolean isFinish = ABTestSpUtil.getBoolean(AbTestUpdater.appContext, updater.listener.abTestConfig.configId, "KEY_ABTEST_UPDATE_IS_COMPLETED", true);
            if (!isFinish && updater.listener.abTestConfig.testConfig != null) {
                String notice = "is have join test but not set flag success";
                ABTestFlags.logInfo(notice);
                updater.listener.testManager.save();
            }
        } catch (Throwable e) {
            ABTestFlags.logError("init", e);
        }
    }

    @Override
    public void setCustomLabels(Bundle customLabels) {
        // Uses the same before/after label comparison as init, then requests an immediate test
        // update. Needs init's configId, context and configManager; any exception is only logged.
        try {
            ABTestFlags.logInfo("setCustomLabels");
            String cid = this.configId;
            Context c = this.context;
            String last = ABTestSpUtil.getString(c, cid, "cachedCustomLabels", "");
            this.configManager.saveCustomLabels(customLabels);
            String now = ABTestSpUtil.getString(c, cid, "cachedCustomLabels", "");
            this.configManager.updateTestNow(AppInfo.betaUpdateTest, this.abTestConfig, safeEquals(last, now));
        } catch (Throwable e) {
            ABTestFlags.logError("setCustomLabels", e);
        }
    }

    @Override
    public void joinTest(final TestInfo testInfo) {
        // The work runs on the shared TaskExecutor, so joinTest returns at once and its effect
        // shows only in the stored join list.
        DelayedRunnable delayedRunnable = new DelayedRunnable(false) {
            @Override
            public final void doWork() {
                try {
                    try {
                        AbTestUpdater c = AbTestManager.this.configManager;
                        // Joining requires the test to appear in the cached server response. An
                        // empty cache, a missing "tests" array or an unknown testId ends the task
                        // with at most a log line.
                        String cache = ABTestSpUtil.getString(AbTestUpdater.appContext, c.appKey, "abtest_cachedTests", null);
                        if (TextUtils.isEmpty(cache)) {
                            ABTestFlags.logInfo("joinTest:  not any cached tests");
                            return;
                        }

                        JSONObject jsonObject = new JSONObject(cache);
                        JSONArray jsonArray = jsonObject.optJSONArray("tests");
                        if (jsonArray == null) {
                            return;
                        }

                        boolean isCached = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getString throws if an entry lacks "testId"; that lands in the catch
                            // below and aborts the join.
                            if (testInfo.testId.equals(jsonArray.getJSONObject(i).getString("testId"))) {
                                isCached = true;
                                break;
                            }
                        }

                        if (!isCached) {
                            ABTestFlags.log("test:%s not in cached tests." + testInfo.testId);
                            return;
                        }

                        // A test already in the stored join list is not added again, so this path
                        // adds no duplicate ids.
                        String cachedJoinTestIds = ABTestSpUtil.getString(AbTestUpdater.appContext, c.appKey, "join_abtest_testList", null);
                        TestList cachedJoinTestList = new TestList(cachedJoinTestIds);
                        if (cachedJoinTestList.contains(testInfo.testId)) {
                            ABTestFlags.log(String.format("test:%s already joined tests.", testInfo.testId));
                            return;
                        }

                        // Starting from an editor of the server's "testList", the steps run in
                        // order. First the editor takes entries valued "0". Then it takes each
                        // previously joined entry not valued "0", by value. Last comes the new
                        // testId, and the result replaces the stored join list.
                        String cachedTestList = jsonObject.optString("testList", "");
                        TestList serverTestList = new TestList(cachedTestList);

                        TestList.Editor join = serverTestList.edit();

                        for (TestList.Entry entry : serverTestList.entries) {
                            if (entry.value.equals("0")) {
                                join.entries.add(entry);
                            }
                        }

                        for (TestList.Entry entry : cachedJoinTestList.entries) {
                            if (!entry.value.equals("0")) {
                                join.add(entry.value);
                            }
                        }

                        join.add(testInfo.testId);

                        String newJoinTestString = join.toString();
                        ABTestSpUtil.put(AbTestUpdater.appContext, c.appKey, "join_abtest_testList", (Object) newJoinTestString);

                        // The join is reported as an event carrying testId and planId, at upload
                        // level L9 with no sampling.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("testId", testInfo.testId);
                        map.put("planId", testInfo.planId);

                        QHStatAgent.onEventWithMapDetailed(AbTestUpdater.appContext, "", map, 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.NONE);
                    } catch (Throwable e) {
                        ABTestFlags.logError("join", e);
                    }
                } catch (Throwable e) {
                    ABTestFlags.logError("joinTest", e);
                }
            }
        };
        TaskExecutor.getExecutor(context).execute(delayedRunnable);
    }

    @Override
    public void onActivityNewIntent(String callString) {
        // The callback string is parsed into a UrlHandler, which receives the context and this
        // manager to act on.
        UrlHandler parse = CallbackUrlHandler.parse(callString);
        parse.handle(context, this);
    }

    @Override
    public void onActivityPaused() {

    }

    @Override
    public void onActivityResumed(Bundle bundle) {

        ScreenInfo screenInfo;

        // A null bundle gives an empty ScreenInfo. Otherwise density, size and "dataString" are
        // copied, with Bundle defaults of 0 or null for missing keys.
        if (bundle == null) {
            screenInfo = new ScreenInfo();
        } else {
            float density = bundle.getFloat("density");
            int screenHeight = bundle.getInt("screenHeight");
            int screenWidth = bundle.getInt("screenWidth");
            String dataString = bundle.getString("dataString");
            screenInfo = new ScreenInfo();
            screenInfo.text = dataString;
            screenInfo.density = density;
            screenInfo.width = screenWidth;
            screenInfo.height = screenHeight;
        }

        // A density of 0 means no metrics were supplied, so the static updater values are left
        // alone. Only a positive density is also persisted under the appKey.
        if (screenInfo.density != 0) {
            AbTestUpdater.density = screenInfo.density;
            AbTestUpdater.screenHeight = screenInfo.height;
            AbTestUpdater.screenWidth = screenInfo.width;
            AbTestUpdater c = this.configManager;
            if (AbTestUpdater.density > 0) {
                ABTestSpUtil.put(AbTestUpdater.appContext, c.appKey, "density", AbTestUpdater.density);
                ABTestSpUtil.put(AbTestUpdater.appContext, c.appKey, "screenHeight", AbTestUpdater.screenHeight);
                ABTestSpUtil.put(AbTestUpdater.appContext, c.appKey, "screenWidth", AbTestUpdater.screenWidth);
            }
        }

        // dataString, when present, is handled the same way as the string passed to
        // onActivityNewIntent.
        if (screenInfo.text != null) {
            UrlHandler parse = CallbackUrlHandler.parse(screenInfo.text);
            parse.handle(context, this);
        }
    }

    /**
     * Registered in init. Both triggers call updateTestNow with true as the third argument
     * whenever the network is available; screen-off does nothing.
     */
    private ConnectivityMonitor.ConnectivityListener2 connectivityListener = new ConnectivityMonitor.ConnectivityListener2() {
        @Override
        public void onConnectivityChanged(boolean networkIsAvailable, int previousState) {
            ABTestFlags.log(null, "targeted onConnectivityChanged,networkIsAvailable:%s", networkIsAvailable);
            if (networkIsAvailable) {
                configManager.updateTestNow(AppInfo.betaUpdateTest, abTestConfig, true);
            }
        }

        @Override
        public void onScreenOn(boolean networkIsAvailable, int previousState) {
            ABTestFlags.log(null, "targeted onScreenOn,networkIsAvailable:%s", networkIsAvailable);
            if (networkIsAvailable) {
                configManager.updateTestNow(AppInfo.betaUpdateTest, abTestConfig, true);
            }
        }

        @Override
        public void onScreenOff() {

        }
    };

    @Override
    public TestInfo[] getCurrentTests() {
        // Stays null when the cache is empty, lacks a "tests" array, or any step throws.
        TestInfo[] result = null;

        try {
            ABTestFlags.logInfo("getCurrentTests()");

            AbTestUpdater c = this.configManager;

            boolean disableTestRefresh = false;
            if (this.abTestConfig.options != null) {
                disableTestRefresh = this.abTestConfig.options.getBoolean("disableTestRefresh");
            }

            // With refresh disabled and no update running, the in-memory list is returned without
            // reading the cache. Otherwise the list is rebuilt from "abtest_cachedTests".
            if (!c.running && disableTestRefresh) {
                result = c.tests.toArray(new TestInfo[c.tests.size()]);
            } else {
                String cache = ABTestSpUtil.getString(AbTestUpdater.appContext, c.appKey, "abtest_cachedTests", null);

                if (!TextUtils.isEmpty(cache)) {
                    JSONObject json = new JSONObject(cache);
                    JSONArray jsonArray = json.optJSONArray("tests");
                    if (jsonArray != null) {
                        String temp = ABTestSpUtil.getString(AbTestUpdater.appContext, c.appKey, "join_abtest_testList", null);
                        TestList joinList = new TestList(temp);

                        // The updater's shared tests list is cleared and refilled in place. Arrays
                        // returned earlier keep their own contents.
                        if (!c.tests.isEmpty()) {
                            c.tests.clear();
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Entries whose "flag" is "1" are left out. A missing flag reads as ""
                            // and is included.
                            if (!jsonObject.optString("flag").equals("1")) {
                                TestInfo testInfo = new TestInfo();
                                testInfo.testName = jsonObject.optString("testName");
                                testInfo.testId = jsonObject.optString("testId");
                                testInfo.planName = jsonObject.optString("planName");
                                testInfo.planId = jsonObject.optString("planId");
                                testInfo.planIndex = jsonObject.optInt("planIndex");
                                // joined reports membership in the stored join list that joinTest
                                // writes.
                                testInfo.joined = joinList.contains(testInfo.testId);

                                JSONObject vars = jsonObject.optJSONObject("vars");
                                if (vars != null) {
                                    testInfo.vars = new Bundle(c.getClass().getClassLoader());
                                    Iterator<String> keys = vars.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        Object value = vars.get(key);
                                        // Values map by JSON type. Booleans stay booleans and
                                        // integers are widened to doubles (3 becomes 3.0). Doubles
                                        // stay doubles, and anything else, such as longs or nested
                                        // objects, is stored as its string form.
                                        if (!(value instanceof Boolean)) {
                                            if (value instanceof Integer) {
                                                testInfo.vars.putDouble(key, (int) value);
                                            } else if (value instanceof Double) {
                                                testInfo.vars.putDouble(key, (Double) value);
                                            } else {
                                                testInfo.vars.putString(key, String.valueOf(value));
                                            }
                                        } else {
                                            testInfo.vars.putBoolean(key, (boolean) value);
                                        }
                                    }
                                }

                                JSONArray metricArray = jsonObject.optJSONArray("metric");
                                // metrics stays unset when "metric" is absent or empty.
                                if (metricArray != null && metricArray.length() > 0) {
                                    testInfo.metrics = new String[metricArray.length()];
                                    for (int j1 = 0; j1 < metricArray.length(); ++j1) {
                                        testInfo.metrics[j1] = metricArray.getString(j1);
                                    }
                                }

                                c.tests.add(testInfo);
                            }
                        }

                        // Clearing the updater's running flag lets the next call with refresh
                        // disabled take the in-memory path above.
                        c.running = false;

                        result = c.tests.toArray(new TestInfo[c.tests.size()]);
                    }
                }
            }
        } catch (Throwable e) {
            ABTestFlags.logError("getCurrentTests()", e);
        }

        return result;
    }
}
