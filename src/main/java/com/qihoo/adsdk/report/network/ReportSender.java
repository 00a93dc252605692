/*
 * Sends report data to the server through the protocol handlers chosen by the stored network
 * config. init builds the shared networks list and sets appContext; sendData returns false while
 * that list is empty. sendNow and sendNextPackage both end in sendData, which first refreshes the
 * control config, then fills the header through fillHeader and tries each network in order until
 * one succeeds. Failure details are kept in HeaderExtCache so that the next attempt's header
 * reports them, and per-app-key send counts are kept in AppInfo.
 */
package com.qihoo.adsdk.report.network;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.sdk.report.network.SendResult;
import com.qihoo.adsdk.report.QHConfig2;
import com.qihoo.adsdk.report.QHStatAgent;
import com.qihoo.adsdk.report.control.ControlConfig;
import com.qihoo.adsdk.report.store.ReportFacade;
import com.qihoo.adsdk.report.util.AppInfo;
import com.qihoo.adsdk.report.util.ClientInfo;
import com.qihoo.adsdk.report.util.CommonUtils2;
import com.qihoo.adsdk.report.util.DefaultHttpProvider;
import com.qihoo.adsdk.report.util.HeaderExtCache;
import com.qihoo.adsdk.report.util.JsonUtils2;
import com.qihoo.adsdk.report.util.NetworkUtil;
import com.qihoo.adsdk.report.util.OaidUtils;
import com.qihoo.adsdk.report.util.ReportDateStore;
import com.qihoo.adsdk.report.util.ReportLock;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 网络接口类
 */
public final class ReportSender {

    public static boolean enabled = true;
    /**
     * Set by init and, if still null, by fillHeader; sendNextPackage reads its context and data
     * through it.
     */
    private static Context appContext = null;

    /**
     * Filled only by init, with one entry for each config digit that createNetwork maps to a
     * network.
     */
    private static List<ReportNetwork> networks = new ArrayList<ReportNetwork>();

    /**
     * Falls back to 1 when reading the stored count throws.
     */
    private static long readSendTimes(Context context, String eventName) {
        long op = 1;
        try {
            op = AppInfo.getSendTimes(context, eventName);
        } catch (Throwable e) {
            CommonUtils2.logError("Network", "", e);
        }
        return op;
    }

    /**
     * Reads the digit at index i of netInfo; 1 and 2 both return the single shared HttpNetwork and
     * set its protocolId to that digit, so with several such digits the last one read wins. Any
     * other digit, a non-digit character, or an index at or past the end yields null, the last
     * case through the caught substring exception.
     */
    private static ReportNetwork createNetwork(String netInfo, int i) {
        if (netInfo == null) return null;
        if (netInfo.length() < i) return null; //不存在对应的位了
        try {
            // 第i位数字为协议编号
            Integer num = Integer.parseInt(netInfo.substring(i, i + 1));
            switch (num) {
                case 1:
                case 2:
                    HttpNetwork.protocolId = num;
                    if (HttpNetwork.instance == null) {
                        HttpNetwork.instance = new HttpNetwork();
                    }
                    return HttpNetwork.instance;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Scans the first ten positions of the stored network config; for a config of "12", positions
     * 0 and 1 each add HttpNetwork, and protocolId is left at 2.
     */
    public static void init(Context context) {
        String net = "" + AppInfo.getNetworkConfig(context);
        for (int i = 0; i < 10; ++i) {
            ReportNetwork n = createNetwork(net, i);
            if (n != null) networks.add(n);
        }
        CommonUtils2.logDebug("Network", "共有" + networks.size() + "个协议");
        appContext = context.getApplicationContext();
    }

    public static boolean hasNetworks() {
        return networks.size() != 0;
    }

    /**
     * 实时上报新数据
     */
    public static boolean sendNow(final Context context, final JSONObject data) {
        CommonUtils2.logDebug("QHStatAgent", "sendNow 实时上报");
        boolean flag = false;
        // The shared report lock is obtained through appContext, and sendNow returns false without
        // sending when tryLock fails.
        ReportLock l = ReportLock.obtain(appContext, "report");
        try {
            if (l.tryLock()) {
                flag = sendData(context, data);
            }
        } catch (final Throwable e) {
            CommonUtils2.logError("Network", "", e);
        } finally {
            l.unlock();
            l.close();
        }
        return flag;
    }


    /**
     * Fills the header in place and returns the same data object; a null context returns data
     * untouched and null data returns null. The app key comes from an existing header's k when
     * present, otherwise from the SDK config.
     */
    private static JSONObject fillHeader(Context context, JSONObject data) {
        try {

            if (context == null) {
                return data;
            }
            if (data == null) {
                return null;
            }

            String ak = CommonUtils2.getAppKey(context);
            boolean hasExp = data.has("exception");
            JSONObject header = null;
            if (data.has("header"))
                header = data.getJSONObject("header");
            if (header != null && header.has("k"))
                ak = header.getString("k");

            /**
             * 没有header时填充一个新的header，并标记noH
             */
            JSONObject h = null;
            // A missing header is built fresh and marked noH; an existing one is refreshed only
            // when the data carries an exception entry.
            if (header == null) {

                h = ClientInfo.createHeader(context, ak);
                JsonUtils2.put(h, "noH", "1");
                if (h != null) {
                    data.put("header", h);
                }
            } else {
                //有异常时填充必要的信息
                if (hasExp) {
                    ClientInfo.refreshHeader(context, ak, header);
                }
            }
            if (h == null)
                h = header;

            if (appContext == null) appContext = context.getApplicationContext();
            try {
                String ak2 = h.getString("k");
                // cpi is the pid string and the thread id joined by an underscore; tti gets a new
                // lowercase UUID on every call, so each send attempt carries a distinct id.
                String ti = CommonUtils2.pidToString(Process.myPid()) + "_" + Thread.currentThread().getId();
                JsonUtils2.put(h, "tti", UUID.randomUUID().toString().toLowerCase());
                String devidm1 = QHDevice.getDeviceId(appContext, QHDevice.DataType.M2);
                if (!TextUtils.isEmpty(devidm1)) {
                    JsonUtils2.put(h, "dm1", devidm1);
                }
                String oaidKey = "oaid";
                String oaid = OaidUtils.getOaid(appContext);
                JsonUtils2.put(h, oaidKey, oaid);

                //对接方是否使用的内置的httpprovier
                boolean isDefaultNetProvider = false;
                if (QHConfig2.getHttpProvider() instanceof DefaultHttpProvider) {
                    isDefaultNetProvider = true;
                }


                /**
                 * 默认的网络发送插件则为1
                 */
                JsonUtils2.put(h, "dnp", isDefaultNetProvider ? 1 : 0);

                // tt is the count of successful sends so far for this header's app key, raised by
                // increaseSendTimes after each success.
                long tt = readSendTimes(appContext, ak2);
                h.put("tt", tt);
                JsonUtils2.put(h, "cpi", ti);

            } catch (Throwable e) {
                //判断云控详细日志水平
                if (CommonUtils2.isBitSet(AppInfo.getDebugFlags(), 2)) {
                    // A failure among the extra fields is reported here only when debug bit 2 is
                    // set, and it does not stop the LIP step below.
                    QHStatAgent.onError(appContext, CommonUtils2.stackTraceOf(e), "dcsdk");
                }
                CommonUtils2.logError("Network", "", e);
            }
            // With debug bit 0 set, the header records the LastIP value from HeaderExtCache, or
            // null if none is stored.
            if (CommonUtils2.isBitSet(AppInfo.getDebugFlags(), 0)) {
                /**
                 * 用以标记上次发送时候使用的ip/host
                 */
                String ip = HeaderExtCache.getString(appContext, "LastIP", null);
                JsonUtils2.put(h, "LIP", ip);
            }

        } catch (Throwable e) {
            //判断云控详细日志水平
            if (CommonUtils2.isBitSet(AppInfo.getDebugFlags(), 2)) {
                QHStatAgent.onError(appContext, CommonUtils2.stackTraceOf(e), "dcsdk");
            }
        }

        return data;
    }

    /**
     * Sends stored packages one at a time until the store is empty, a send fails, an empty or
     * corrupt package cannot be removed, or the store is cleared.
     */
    public static void sendNextPackage() {
        CommonUtils2.logDebug("Network", "get next Package");
        int failCount = 0;
        while (true) {
            // The context is reread from appContext on each pass, and the store engine is created
            // if it is still null.
            final Context context = appContext;
            if (ReportFacade.engine == null) {
                ReportFacade.init(context);
            }
            byte[] buf = ReportFacade.engine.loadCache(context);
            // An empty load means the store has no more packages, which ends the loop.
            if (buf.length <= 0) {
                return;
            }
            JSONObject dataObj = null;
            try {
                String json = CommonUtils2.bytesToString(buf);

                // An empty object is never sent; whether the loop goes on depends only on the
                // isEnabled result.
                if (json.equals("{}")) {
                    /**
                     * 这里进行一次空数据的删除
                     */
                    if (!ReportFacade.isEnabled(appContext)) {
                        return;
                    }
                    continue;
                }
                dataObj = new JSONObject(json);
                CommonUtils2.logDebug("QHStatAgent", "FileData: "
                        + dataObj.toString());
            } catch (final Throwable e) {
                CommonUtils2.logDebug("QHStatAgent", CommonUtils2.dumpBytes(buf));

                CommonUtils2.logError("Network", "", e);
                // Undecodable bytes are dumped and logged, then handled like an empty package: the
                // loop continues only when isEnabled returns true.
                boolean removed = ReportFacade.isEnabled(appContext);
                //判断云控详细日志水平
                if (CommonUtils2.isBitSet(AppInfo.getDebugFlags(), 2)) {
                    QHStatAgent.onError(appContext, CommonUtils2.stackTraceOf(e), "dcsdk");
                }
                if (!removed) {
                    return;
                }
                continue;
            }

            try {
                boolean succeed = sendData(appContext, dataObj);
                // The upload-failed flag mirrors every send result, including results that later
                // stop the loop.
                QHStatAgent.setUploadFailed(!succeed);
                // With feature 2 set, a failed send follows the same path as a success, so send
                // failures do not stop the loop.
                if (succeed || QHConfig2.hasFeature(2)) {
                    if (!ReportFacade.isEnabled(appContext)) {
                        CommonUtils2.logDebug("Network", "上报成功，删除数据失败，失败次数为："
                                + (failCount + 1));
                        // failCount is reset after each successful removal, so only three failed
                        // removals in a row clear the whole store.
                        if (++failCount < 3) {
                            continue;
                        } else {
                            CommonUtils2.logDebug("Network", "连续上报失败3次，删除文件");
                            Context appContext = ReportSender.appContext;
                            if (ReportFacade.engine == null) {
                                ReportFacade.init(appContext);
                            }
                            ReportFacade.engine.clear();
                            return;
                        }
                    } else {
                        failCount = 0;
                    }
                } else {
                    return;
                }
            } catch (final Throwable e) {
                // Any exception from sending marks the upload failed and ends the loop without
                // retrying the package.
                CommonUtils2.logError("Network", "Got exception while trying to submit event data: "
                        + dataObj.toString(), e);
                QHStatAgent.setUploadFailed(true);
                return;
            }
        }
    }


    /***
     * 记录每次发送的时间次数
     */
    private synchronized static void increaseSendTimes(Context context, String ak) {
        // The read, increment and write happen under the class lock that sendData also holds, so
        // two calls to this method cannot interleave.
        long tt = AppInfo.getSendTimes(context, ak);
        tt++;
        CommonUtils2.logDebug("Network", tt + "--------------ttimes加了1");
        AppInfo.setSendTimes(context, tt, ak);
    }


    /**
     * Returns true once any network accepts the data, and false when none do, when no network was
     * initialised, or on an outer exception. Because the method is synchronized on the class, only
     * one send runs at a time across sendNow and sendNextPackage.
     */
    private synchronized static boolean sendData(final Context context, JSONObject data) {
        boolean isSendSuccess = false;
        if (!hasNetworks()) {
            CommonUtils2.logWarn("Network", "网络接口尚未初始化！");
            return false;
        }
        try {
            // 更新云控配置
            ControlConfig.update(appContext);
        } catch (Throwable e) {
            CommonUtils2.logError("Network", "", e);
        }

        try {
            // fillHeader returns the whole data object, so h is the full payload and pp and er are
            // written inside its header entry.
            JSONObject h = fillHeader(context, data);
            for (ReportNetwork n : networks) {
                if (n != null) {
                    CommonUtils2.logDebug("Network", "NetworkId:" + n.getId());

                    // An exception for one network is swallowed, so the next network is still
                    // tried.
                    try {
                        String ak = "";
                        long lastPP = 0;
                        String lastER = null;
                        // A stored Network_PP from an earlier failure, including one by the
                        // previous network in this same loop, adds pp and er to the header;
                        // colons, quotes, commas and brackets in the message become full-width
                        // characters.
                        lastPP = HeaderExtCache.getLong(context, "Network_PP", 0);
                        if (lastPP > 0) {
                            JsonUtils2.putNested(h, "header", "pp", lastPP);
                            lastER = HeaderExtCache.getString(context, "Network_ER", null);
                            if (lastER != null) {
                                lastER = lastER.replace(":", "：").replace("\"", "“").replace(",", "，").replace("[", "【").replace("]", "】");
                            }
                            JsonUtils2.putNested(h, "header", "er", lastER);
                        }

                        String jsonData = h.toString();
                        CommonUtils2.logDebug("sendData", jsonData);
                        // The body is form-style: p is fixed to asdk, k is the configured app key,
                        // and content is the encoded JSON payload.
                        jsonData = "p=asdk&k=" + CommonUtils2.getAppKey(appContext) + "&content=" + CommonUtils2.encode(jsonData);
                        CommonUtils2.logDebug("sendData", jsonData);
                        final SendResult sr = n.send(context, jsonData);
                        CommonUtils2.logDebug("Network", sr.getSuccess() + "-----------");
                        // The first success ends the loop, so later networks are tried only after
                        // failures.
                        if (sr.getSuccess()) {
                            isSendSuccess = true;
                            try {
                                //更新最后一次发送数据时间
                                ReportDateStore.updateDate(context, ReportDateStore.ReportDateKey.LastSendDate.name());
                                // The send counter is keyed by the header's k, which can differ
                                // from the configured key used in the body.
                                ak = JsonUtils2.getString(h.getJSONObject("header"), "k", "");
                                CommonUtils2.logDebug("Network", "解析出来的header里的appkey----------" + ak);
                                increaseSendTimes(context, ak);
                                HeaderExtCache.removeValue(context, "Network_PP");
                                HeaderExtCache.removeValue(context, "Network_ER");
                                // The current SDK version is saved under LastVersion after each
                                // successful send.
                                String CHECK_UPDATE_KEY = "LastVersion";
                                String version = AppInfo.getSdkVersion();
                                NetworkUtil.save(context, CHECK_UPDATE_KEY, version);
                                break;
                            } catch (Throwable e) {
                                CommonUtils2.logDebug("Network", e.toString());
                                break;
                            }
                        } else {
                            // 设置pp 表示上次接口失败 同时设置ER 以表示上次的原因
                            HeaderExtCache.putLong(context, "Network_PP", n.getId());
                            HeaderExtCache.putString(context, "Network_ER", sr.getErrorMessage());
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        } catch (final Throwable e) {
            CommonUtils2.logError("Network", "", e);
        }
        return isSendSuccess;
    }
}
