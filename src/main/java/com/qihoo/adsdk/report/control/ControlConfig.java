/*
 * Fetches the remote control configuration over HTTP and applies it to local SDK state. update is
 * the entry point: it checks a stored interval and network availability, records the update time,
 * builds a query URL from app and device values, and passes the response through fetchString and
 * then parseConfig. parseConfig turns the JSON into a ControlConfig whose nested holders stay null
 * when their section is absent. update then copies each non-null part into AppInfo, ReportFacade
 * and QHStatAgent before refreshing the app info.
 */
package com.qihoo.adsdk.report.control;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.adsdk.report.QHConfig2;
import com.qihoo.adsdk.report.QHStatAgent;
import com.qihoo.adsdk.report.store.ReportFacade;
import com.qihoo.adsdk.report.util.AppInfo;
import com.qihoo.adsdk.report.util.ClientInfo;
import com.qihoo.adsdk.report.util.CommonUtils2;
import com.qihoo.adsdk.report.util.DefaultHttpProvider;
import com.qihoo.adsdk.report.util.HeaderExtCache;
import com.qihoo.adsdk.report.util.JsonUtils2;
import com.qihoo.adsdk.report.util.PreferenceStore;
import com.qihoo.adsdk.report.util.ReportDateStore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 云控配置
 */
public final class ControlConfig {

    private String appKey;

    /**
     * Each section stays null unless its key is present in the response, and update skips every
     * null section.
     */
    private ReportSettings settings;
    private SamplingConfig sampling;
    private ControlFlags flags;
    private EventTimeConfig eventTimes;

    /**
     * Every early return and any exception yields a config whose sections are still null, so
     * update applies nothing; an exception after some sections were filled still returns those
     * sections, because co is returned after the outer catch.
     */
    private static ControlConfig parseConfig(final Context context, final String data) {
        ControlConfig co = new ControlConfig();

        try {

            // Empty, "e" and "{}" bodies all return the empty config before any JSON parsing.
            if (TextUtils.isEmpty(data)) return co;

            if (data.equalsIgnoreCase("e")) {
                return co;
            }

            if (data.equalsIgnoreCase("{}")) {
                return co;
            }

            JSONObject jdata = new JSONObject(data);

            if (!jdata.has("d")) return co;

            jdata = jdata.getJSONObject("d");

            // The "cv" value is stored as the client version even when it is unchanged; a
            // differing value, e.g. stored "3" and received "4", also fires the $ccc event with
            // lv=3 and cv=4.
            if (jdata.has("cv")) {
                String oldVersion = AppInfo.getClientVersion(context);
                String newVersion = jdata.optString("cv", "0");
                AppInfo.setClientVersion(context, newVersion);
                if (!newVersion.equals(oldVersion))//云控下发的版本如果和本地版本不一致,则触发一个比较的报警
                {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("lv", oldVersion);
                    param.put("cv", newVersion);
                    QHStatAgent.onEventWithMapDetailed(context, "$ccc",
                            param, 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.NONE);
                }
            }
            // Without "c" the client-version step above has still taken effect, but no other
            // section is parsed.
            if (!jdata.has("c")) return co;

            JSONObject c = jdata.getJSONObject("c");

            co.appKey = JsonUtils2.getString(c, "a", "");
            // A missing "l" gives -1, which ControlFlags marks as set, and update applies flags
            // only when isSet is false.
            co.flags = new ControlFlags(JsonUtils2.getLong(c, "l", -1l));

            if (c.has("s")) {
                JSONObject s = c.getJSONObject("s");
                SamplingConfig mSamplingConfig = new SamplingConfig();
                // Defaults when keys are missing: overall rate 0, plan A and plan B rates 100.
                mSamplingConfig.rate = JsonUtils2.getLong(s, "a", 0l);
                mSamplingConfig.rateA = JsonUtils2.getLong(s, "ea", 100l);
                mSamplingConfig.rateB = JsonUtils2.getLong(s, "eb", 100l);
                co.sampling = mSamplingConfig;
            }

            if (c.has("g")) {
                JSONObject s = c.getJSONObject("g");
                ReportSettings settings = new ReportSettings();
                // Each missing key keeps the default shown; the interval defaults are products
                // with 60, e.g. 10 * 60 = 600 for 2G and 480 * 60 = 28800 for background.
                settings.reportLevel = JsonUtils2.getLong(s, "r", Long.valueOf(1l));
                settings.interval2g = JsonUtils2.getLong(s, "G2", Long.valueOf(10 * 60l));
                settings.interval3g = JsonUtils2.getLong(s, "G3", Long.valueOf(5 * 60l));
                settings.interval4g = JsonUtils2.getLong(s, "G4", Long.valueOf(3 * 60l));
                settings.backgroundInterval = JsonUtils2.getLong(s, "BG", Long.valueOf(480 * 60l));
                settings.wifiInterval = JsonUtils2.getLong(s, "W", Long.valueOf(1 * 60l));
                settings.tryTimes = JsonUtils2.getLong(s, "t", 1l);
                settings.sessionTimeout = JsonUtils2.getLong(s, "s", 30000l);
                settings.packageSize = JsonUtils2.getLong(s, "p", 5120l);
                settings.bufferSize = JsonUtils2.getLong(s, "b", 2097152l);
                settings.maxStorage = JsonUtils2.getLong(s, "ms", 52428800l);

                settings.retryTimes = JsonUtils2.getLong(s, "rt", 1l);
                settings.retryPeriod = JsonUtils2.getLong(s, "rp", 1l);
                settings.failBackoff = JsonUtils2.getLong(s, "fb", 0l);
                settings.maxEvents = JsonUtils2.getLong(s, "me", 100l);
                settings.timeoutMillis = JsonUtils2.getLong(s, "tm", 30l);

                co.settings = settings;
            }

            // Values under "t" become per-key event times that update writes one by one.
            if (c.has("t")) {
                JSONObject t = c.getJSONObject("t");
                co.eventTimes = EventTimeConfig.parse(t);
            }
            // The ep section has its own try, so a malformed event list is logged and the sections
            // parsed above are still returned.
            JSONObject ep = null;
            try {
                if (c.has("ep")) {
                    ep = c.getJSONObject("ep");
                    // The "d" entry is itself a JSON string that is parsed a second time; each of
                    // its values must be an object, stored as its JSON text under the same key.
                    JSONObject extfield = new JSONObject(ep.getString("d"));
                    HashMap<String, Object> eventListData = new HashMap<>();
                    Iterator<String> it = extfield.keys();
                    while (it.hasNext()) {
                        String keyName = it.next();
                        Object value = extfield.getJSONObject(keyName).toString();
                        eventListData.put(keyName, value);
                    }
                    // The store is cleared before writing, so an ep whose list is empty leaves no
                    // earlier entries behind.
                    PreferenceStore.clear(context, "SP_EVENTLIST_FILE_NAME");
                    if (eventListData.size() > 0) {
                        PreferenceStore.putAll(context, "SP_EVENTLIST_FILE_NAME", eventListData);
                    }
                }
            } catch (Throwable e) {
                CommonUtils2.logError("Control", "ep", e);
            }
        } catch (Throwable e) {
            CommonUtils2.logError("Control", "", e);
        }
        return co;
    }


    /**
     * Returns the body of a 2xx GET response read as UTF-8, or null for any other status or any
     * exception; the stream and connection are closed in finally on every path.
     */
    private static String fetchString(String path) {
        InputStream in = null;
        HttpURLConnection c = null;
        try {
            String data = null;
            c = CommonUtils2.openConnection(path, "GET", null, "UTF-8");
            // 快速失败
            int status = c.getResponseCode();
            // Non-2xx statuses skip reading the body entirely, so data stays null.
            if (status >= 200 && status < 300)
                in = c.getInputStream();
            if (in != null) {
                data = CommonUtils2.readStream(in, "UTF-8");
            }

            return data;
        } catch (Throwable t) {
            CommonUtils2.logError("Control", "readFromPath", t);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Throwable e) {
                }
            if (c != null)
                c.disconnect();
        }
        return null;
    }

    /**
     * Every exception is caught and logged here, so callers such as sendData carry on whatever
     * happens during the refresh.
     */
    public static void update(Context context) {
        CommonUtils2.logDebug("Control", "云控更新：context: " + context);
        try {
            boolean isUpdateTime = shouldUpdate(context);
            if (!isUpdateTime) {
                CommonUtils2.logDebug("Control", "云控更新不满足间隔");
                return;
            }

            if (!CommonUtils2.isNetworkAvailable(context)) {
                CommonUtils2.logDebug("Control", "云控更新，网络不可用 ");
                return;
            }
            //进行一次本地的更新或者刷新
            markUpdateTime(context);
            HeaderExtCache.removeValue(context, "EC_Flag");
            HeaderExtCache.removeValue(context, "EC_SendFlag");

            String q = CommonUtils2.getAppVersion(context);
            boolean isDefaultNetProvider = false;


            if (QHConfig2.getHttpProvider() instanceof DefaultHttpProvider) {
                isDefaultNetProvider = true;
            }

            // The d parameter is the current time in whole hours since the epoch, e.g. 7,200,000
            // ms gives 2; be is "_beta" only when crash reporting is enabled, and dnp is 1 only
            // for the default HTTP provider.
            String url = String.format(Locale.getDefault(), AppInfo.serverUrl + "/su/index.php?k=%s&av=%s&slv=%s&sv=%s&be=%s&cv=%s&p=%s&os=%d&d=%d&dnp=%d", CommonUtils2.getAppKey(context), URLEncoder.encode(String.valueOf(q), "UTF-8"), "0.0", "0.0", QHConfig2.isCrashReportEnabled(context) ? "_beta" : "", AppInfo.getClientVersion(context), context.getPackageName(), Build.VERSION.SDK_INT, System.currentTimeMillis() / 3600000, isDefaultNetProvider ? 1 : 0);
            final String finalUrl = url;
            String ret = fetchString(finalUrl);
            CommonUtils2.logDebug("Control", "request url :" + finalUrl + " data: " + ret);
            // A null result, from a failed request or a non-2xx status, leaves all local settings
            // unchanged.
            if (ret != null) {
                CommonUtils2.logDebug("Control", "response: " + ret);
                ControlConfig config = ControlConfig.parseConfig(context, ret);
                if (config.settings != null) {
                    // reportLevel is cast to int for the policy setter.
                    QHStatAgent.setDefaultReportPolicy(context, (int) (config.settings.reportLevel));
                    AppInfo.setBackgroundInterval(context, config.settings.backgroundInterval);
                    AppInfo.setTryTimes(context, config.settings.tryTimes);
                    AppInfo.setRetryTimes(context, config.settings.retryTimes);
                    AppInfo.setSessionTimeout(context, config.settings.sessionTimeout);
                    AppInfo.setPackageSize(context, config.settings.packageSize);
                    AppInfo.setBufferSize(context, config.settings.bufferSize);
                    AppInfo.setMaxStorage(context, config.settings.maxStorage);
                    AppInfo.setRetryPeriod(context, config.settings.retryPeriod);
                    AppInfo.setFailBackoff(context, config.settings.failBackoff);
                    AppInfo.setMaxEvents(context, config.settings.maxEvents);
                    AppInfo.setTimeoutMillis(context, config.settings.timeoutMillis);
                }
                if (config.sampling != null) {
                    // Whether an activity rate existed is read before it is overwritten, so the
                    // default activity channel is set only on the first sampling update.
                    boolean hadActivityRate = AppInfo.hasSamplingRate(context, "activity");
                    AppInfo.setSamplingRate(context, "activity", config.sampling.rate);
                    // 接管方式的采样
                    AppInfo.setSamplingRate(context, QHStatAgent.SamplingPlan.A.name(),
                            config.sampling.rateA);
                    AppInfo.setSamplingRate(context, QHStatAgent.SamplingPlan.B.name(),
                            config.sampling.rateB);
                    // 设置默认channel的时候需要判断是不是已经设置过
                    if (!hadActivityRate) {
                        ReportFacade.setChannel(context, CommonUtils2.getAppKey(context), "activity");
                    }
                }
                // Flags apply only when "l" was present with a value other than -1; each clear bit
                // among 12, 11, 16 and 17 sets the terminate, activity, event or social channel
                // respectively.
                if (config.flags != null && !config.flags.isSet) {
                    AppInfo.setLocationFlags(context, config.flags.bits);
                    ReportFacade.setListener(context, CommonUtils2.getAppKey(context), config.flags);

                    if (!config.flags.hasFlag(12)) {
                        ReportFacade.setChannel(context, CommonUtils2.getAppKey(context), "terminate");
                    }
                    if (!config.flags.hasFlag(11)) {
                        ReportFacade.setChannel(context, CommonUtils2.getAppKey(context), "activity");
                    }
                    if (!config.flags.hasFlag(16)) {
                        ReportFacade.setChannel(context, CommonUtils2.getAppKey(context), "event");
                    }
                    if (!config.flags.hasFlag(17)) {
                        ReportFacade.setChannel(context, CommonUtils2.getAppKey(context), "social");
                    }
                }


                if (config.eventTimes != null) {
                    HashMap<String, Long> times = config.eventTimes.times;
                    // Each key from the t section is passed with its value to setEventTime.
                    for (String key : times.keySet()) {
                        AppInfo.setEventTime(context, key, times.get(key));
                    }
                }

                // Runs only when a response was received, after every present section has been
                // written.
                AppInfo.refreshAppInfo(context);
                CommonUtils2.logDebug("Control", "over");
            }
        } catch (Throwable e) {
            CommonUtils2.logError("Control", "", e);
        }
    }

    /**
     * Stored intervals below 3600 are multiplied by 3600, so 24 becomes 86400, while 3600 and
     * above pass through unchanged; the result is checked against the ControlUpdateTime stamp.
     */
    private static boolean shouldUpdate(Context context) {
        long ts = AppInfo.getControlInterval();
        if (ts < 3600)
            ts *= 3600;
        return ReportDateStore.isTimeUp(context, ReportDateStore.ReportDateKey.ControlUpdateTime.name(), ts);
    }

    /**
     * Stamps ControlUpdateTime, the key that shouldUpdate checks.
     */
    private static void markUpdateTime(Context context) {
        ReportDateStore.updateTime(context, ReportDateStore.ReportDateKey.ControlUpdateTime.name());
    }


    /**
     * Maps each key of the t section to its long value.
     */
    public static final class EventTimeConfig {
        HashMap<String, Long> times;

        public static EventTimeConfig parse(JSONObject obj) {
            EventTimeConfig config = new EventTimeConfig();
            config.times = new HashMap<String, Long>();
            @SuppressWarnings("unchecked")
            Iterator<String> it = obj.keys();
            // A key whose value cannot be read as a long is logged and left out, and parsing
            // continues with the next key.
            while (it.hasNext()) {
                String key = it.next();
                try {
                    config.times.put(key, obj.getLong(key));
                } catch (Throwable e) {
                    CommonUtils2.logError("Control", "", e);
                }
            }
            return config;
        }
    }


    /**
     * Values from the g section; parseConfig fills every field, using defaults for missing keys.
     */
    public static final class ReportSettings {
        long reportLevel;

        long interval2g;
        long interval3g;
        long interval4g;
        long backgroundInterval;
        long wifiInterval;
        long tryTimes;
        long sessionTimeout;
        long packageSize;
        long bufferSize;
        long maxStorage;
        long retryTimes;
        long retryPeriod;
        long failBackoff;
        long maxEvents;
        long timeoutMillis;
    }

    /**
     * Rates from the s section: rate is stored under activity, and rateA and rateB under the names
     * of sampling plans A and B.
     */
    public static final class SamplingConfig {
        long rate;
        long rateA;
        long rateB;
    }
}
