/*
 * Uploads statistics JSON through a static list of NetworkProtocol instances built from the
 * configured id digits. initNetworks must run first, because it fills that list and sets the
 * application context that the other static methods use. Every payload goes through
 * sendToNetworks, which completes the header with fillHeader, posts it as a form body and stops at
 * the first protocol that succeeds. A failing protocol's id and error are stored so that the next
 * payload reports them. sendPendingData drains stored packages one by one, while sendRealtime
 * sends a single payload under the report database lock.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;
import android.os.Process;

import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.sdk.report.LogLevel;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.init.ReportInitializer;
import com.qihoo.sdk.report.common.HeaderBuilder;
import com.qihoo.sdk.report.common.JsonUtils2;
import com.qihoo.sdk.report.common.PrefsUtil;
import com.qihoo.sdk.report.common.ReportDatabase;
import com.qihoo.sdk.report.common.SendTimer;
import com.qihoo.sdk.report.common.StatConfig;
import com.qihoo.sdk.report.common.StatLogger;
import com.qihoo.sdk.report.common.StatStorage;
import com.qihoo.sdk.report.storage.PendingDataStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NetworkReporter {

    /**
     * Filled only by initNetworks, which appends without clearing it. sendToNetworks tries the
     * entries in this order.
     */
    private static List<NetworkProtocol> networks = new ArrayList<NetworkProtocol>();
    /**
     * Set by fillHeader to the device id when the send-time interval has passed, and to null
     * otherwise. sendToNetworks uses it to decide whether to record the send time and store
     * LastAID.
     */
    private static String androidId = null;
    public static boolean enabled = true;
    /**
     * Application context shared by the static methods. It is set by initNetworks, or by
     * fillHeader while still null.
     */
    private static Context appContext;

    public static long getSendCount(Context context, String appkey)
    {
        // Falls back to 1 when reading the stored count throws.
        long sTime = 1;
        try
        {
            sTime = StatConfig.getSendTimes(context, appkey);
        }
        catch (Exception e)
        {
            StatLogger.logException("Network", "", e);
        }

        return sTime;
    }

    // Each digit of networkIds selects a protocol; only digit 1 creates one.
    private static NetworkProtocol createNetwork(Context context,String networkIds, int num)
    {
        if (networkIds == null)
            return null;
        if (networkIds.length() < num)
            return null;
        NetworkProtocol network = null;
        try
        {
            // Worked example with "10": num 0 reads 1 and creates a protocol, num 1 reads 0 and
            // creates none, and num 2 throws in substring, so the catch leaves null.
            int id = Integer.parseInt(networkIds.substring(num, 1 + num));
            if (id == 1)
            {
                network = NetworkFactory.create(id);
            }
        }
        catch (Throwable ignored) {
        }
        return network;
    }

    static String buildPostBody(JSONObject content)
      throws Exception
    {
        // The JSON text is passed through StatLogger.encode and placed after the fixed prefix. For
        // example, {"a":1} becomes p=sdk&content= followed by its encoded form.
        String data = content.toString();
        StatLogger.logDebug("sendData", data);
        data = "p=sdk&content=" + StatLogger.encode(data);
        StatLogger.logDebug("sendData", data);
        return data;
    }

    public static JSONObject fillHeader(Context context, JSONObject body) {
        // A null context or body returns the body untouched. A failure partway through returns the
        // body with whatever header fields were set before the failure.
        if ((context != null) && (body != null)) {
            try {
                String header_key = StatLogger.getAppKey(context);

                boolean isException = body.has("exception");
                JSONObject header = body.has("header") ? body.getJSONObject("header") : null;
                // When the header already has its own k, that value overrides the app key.
                if ((header != null) && (header.has("k")))
                    header_key = header.getString("k");
                JSONObject header_new_value;
                // A missing header is built fresh and marked noH=1. An existing header is
                // refreshed through HeaderBuilder.update only when the body has an exception
                // entry.
                if (header == null)
                {
                    header_new_value=header = HeaderBuilder.build(context, header_key, isException);
                    JsonUtils2.put(header, "noH", "1");
                    if(header != null) body.put("header", header);
                } else
                {
                    if (isException)
                    {
                        HeaderBuilder.update(context, header_key, header);
                    }
                    header_new_value = null;
                }

                header = header_new_value != null ? header_new_value : header;

                if(appContext == null){
                    appContext = context.getApplicationContext();
                }
                try {
                    String appkey = header.getString("k");

                    int id = Process.myPid();
                    long id2 = Thread.currentThread().getId();
                    // cpi joins the formatted process id and the current thread id with an
                    // underscore. tt carries the stored send count for the header's k.
                    String cpi = StatLogger.formatId(id) + "_" + id2;

                    header.put("tt", getSendCount(appContext, appkey));
                    JsonUtils2.put(header, "cpi", cpi);
                } catch (Throwable e) {
                    // Bit 2 of the report flags turns on forwarding caught errors through
                    // QHStatAgent.reportError.
                    if(StatLogger.isBitSet(StatConfig.getReportFlags(appContext), 2)){
                        QHStatAgent.reportError(appContext, StatLogger.getStackTraceString(e), "dcsdk");
                    }
                    StatLogger.logException("Network", "", e);
                }

                // The device id is sent as aid only when the LastSendTime timer has passed the
                // 7200 interval. The flag "if" is 0 when the id matches the stored LastAID,
                // ignoring case, and 1 otherwise.
                if (SendTimer.isElapsed(appContext, SendTimer.TimerKey.LastSendTime.name(), 7200L))
                {
                    androidId = QHDevice.getValue(appContext, QHDevice.DataType.AndroidID);
                    JsonUtils2.put(header, "aid", androidId);
                    String lastAid = PrefsUtil.getString(appContext, "LastAID", "");
                    JsonUtils2.put(header, "if", androidId.equalsIgnoreCase(lastAid) ? 0 : 1);
                } else {
                    androidId = null;
                }

                // Bit 0 of the report flags adds the stored LastIP as LIP.
                if(StatLogger.isBitSet(StatConfig.getReportFlags(appContext),0)){
                    JsonUtils2.put(header, "LIP", StatStorage.getString(appContext, "LastIP",null));
                }
            }
            catch (Throwable e)
            {
                if(StatLogger.isBitSet(StatConfig.getReportFlags(appContext), 2)){
                    QHStatAgent.reportError(appContext, StatLogger.getStackTraceString(e), "dcsdk");
                }
            }

        }
        return body;
    }

    public static void initNetworks(Context context){
        // Prefixing an empty string turns the configured ids into text, so each digit can be read
        // by position. Only the first ten positions are read.
        String networkIds = "" + StatConfig.getNetworkIds(context);
        NetworkProtocol network;
        for (int i = 0; i < 10; i++) {
            network = createNetwork(context,networkIds, i);
            if (network == null) {
                continue;
            }
            networks.add(network);
        }

        StatLogger.logDebug("Network", "共有" + networks.size() + "个协议");

        appContext = context.getApplicationContext();
    }

    public static boolean hasNetworks(){
        if(networks.size() == 0)
            return false;
        return true;
    }
    /**
     * Reads stored packages one at a time and sends each one. The loop ends on an empty read, on a
     * failed send, on an exception while sending, or after the third failed delete triggers
     * deleteAll.
     */
    public static void sendPendingData(){

        StatLogger.logDebug("Network", "get next Package");

        // Counts failed deletes across the whole call and is never reset between packages.
        int failCount = 0;
        JSONObject jsonData = null;
        byte[] data;
        String temp;
        do {
            data = PendingDataStore.readNext(appContext);

            if(data.length <= 0)
                break;
            try {
                temp = StatLogger.decode(data);
                // An empty object is deleted without being sent.
                if(temp.equals("{}")){
                    PendingDataStore.deleteCurrent(appContext);
                    continue;
                }
                jsonData = new JSONObject(temp);
                StatLogger.logDebug("QHStatAgent", "FileData: " + jsonData.toString());
            } catch (Throwable e) {
                StatLogger.logDebug("QHStatAgent",StatLogger.dumpBytes(data));
                StatLogger.logException("Network", "", e);
                PendingDataStore.deleteCurrent(appContext);
                if(StatLogger.isBitSet(StatConfig.getReportFlags(appContext), 2)){
                    QHStatAgent.reportError(appContext, StatLogger.getStackTraceString(e), "dcsdk");
                }

                continue;
            }

            try {

                boolean sendSuccess = sendToNetworks(appContext, jsonData);

                QHStatAgent.setSendFailed(!sendSuccess);
                // A failed send stops the drain and keeps the package. The exception is when log
                // level 2 is enabled, where the package is deleted as if it had been sent.
                if (!sendSuccess && !LogLevel.isEnabled(2)) {
                    return;
                }

                // A successful delete moves on to the next package. A failed delete counts toward
                // the three that clear the whole store.
                if (PendingDataStore.deleteCurrent(appContext))
                    continue;
                StatLogger.logDebug("Network", "上报成功，删除数据失败，失败次数为：" + failCount + "" + 1);
                failCount++;
                if (failCount < 3)
                    continue;
                StatLogger.logDebug("Network", "连续上报失败3次，删除文件");
                PendingDataStore.deleteAll(appContext);
            }catch (Throwable e){
                StatLogger.logException("Network", "Got exception while trying to submit event data: " + jsonData.toString(), e);
                QHStatAgent.setSendFailed(true);
                break;
            }break;

        } while (true);
    }

    /**
     * Static synchronized, so it shares the class lock with sendToNetworks, and two increments
     * cannot interleave between the read and the write.
     */
    public synchronized static void incrementSendCount(Context context,String appkey) {

        long times = StatConfig.getSendTimes(context, appkey) + 1;

        StatLogger.logDebug("Network", times+"--------------ttimes加了1");
        StatConfig.setSendTimes(context, times, appkey);
    }

    public static boolean sendRealtime(Context context, JSONObject content)
    {
        StatLogger.logDebug("QHStatAgent", "实时上报");
        // The report database lock is held for the whole send and is released and closed in
        // finally. A throw during the send returns false.
        ReportDatabase prefs =
                ReportDatabase.open(appContext, "report");
        try {
            prefs.lock();

			boolean sendSuccess = sendToNetworks(context, content);
			return sendSuccess;
        } catch (Throwable e) {
            StatLogger.logException("Network", "", e);
        } finally
        {
            prefs.unlock();
            prefs.close();
        }
        return false;
    }

    public static void flush()
    {
        sendPendingData();
    }

    /**
     * Requires initNetworks to have filled the list. The header is filled once, then each protocol
     * is tried in list order until one succeeds.
     */
    private synchronized static boolean sendToNetworks(Context context, JSONObject content)
    {
        boolean sendSuccessful = false;

        if (!hasNetworks())
        {
            StatLogger.logError("Network", "网络接口尚未初始化！");
            return false;
        }

        try {
            // Runs on every send, and its failure is only logged, so sending goes ahead.
            ReportInitializer.init(appContext);
        }catch (Throwable e){
            StatLogger.logException("Network","",e);
        }


        try
        {
            JSONObject sendData = fillHeader(context, content);
            for (NetworkProtocol network : networks) {
                if(network == null) {
                    continue;
                }
                StatLogger.logDebug("Network", "NetworkId:" + network.getId());
                try {
                    // A positive Network_PP is the id of the protocol that failed last. It and its
                    // error text are added to the header as pp and er until a send succeeds.
                    long spp = StatStorage.getLong(context, "Network_PP", 0L);
                    if (spp >0) {
                        JsonUtils2.putInChild(sendData, "header", "pp", Long.valueOf(spp));
                        String sEr = StatStorage.getString(context, "Network_ER", null);

                        if(sEr != null){
                            // Colons, double quotes, commas and square brackets in the stored
                            // error are replaced by full-width forms, so the text carries none of
                            // these JSON delimiters.
                            sEr = sEr.replace(":", "：").replace("\"","“").replace(",","，").replace("[","【")
                                    .replace("]","】");
                        }

                        JsonUtils2.putInChild(sendData, "header", "er", sEr);
                    }
                    SendResult sendResults = network.send(context, buildPostBody(sendData));

                    StatLogger.logDebug("Network", sendResults.getSuccess() + "-----------");


                    // On success the send date is recorded, plus the send time when androidId was
                    // set. The count for the header's k is raised, the failure note is cleared,
                    // and LastVersion and LastAID are stored. It returns true at once, even if
                    // this bookkeeping throws.
                    if (sendResults.getSuccess()) {
                        sendSuccessful = true;
                        try
                        {
                            SendTimer.recordDate(context, SendTimer.TimerKey.LastSendDate.name());
                            if (androidId != null)
                            {
                                SendTimer.recordTime(context, SendTimer.TimerKey.LastSendTime.name());
                            }
                            JSONObject headerObj = sendData.getJSONObject("header");
                            String key = JsonUtils2.optString(headerObj, "k", "");

                            StatLogger.logDebug("Network", "解析出来的header里的appkey----------"+key);

                            incrementSendCount(context, key);
                            StatStorage.remove(context,"Network_PP");
                            StatStorage.remove(context,"Network_ER");
                            PrefsUtil.put(context, "LastVersion", StatConfig.getVersion());
                            if (androidId != null)
                            {
                                PrefsUtil.put(context, "LastAID", androidId);
                            }
                            return sendSuccessful;
                        }
                        catch (Throwable t)
                        {
                            StatLogger.logDebug("Network", t.toString());
                            return sendSuccessful;
                        }
                    } else {
                        // A failure stores this protocol's id and message for the next payload,
                        // and the loop falls through to the next protocol.
                        StatStorage.putLong(context, "Network_PP", network.getId());
                        StatStorage.putString(context, "Network_ER", sendResults.getErrorMessage());
                    }

                } catch (Throwable e) {
                }
            }
        }
        catch (Throwable e)
        {
            StatLogger.logException("Network", "", e);
            return sendSuccessful;
        }

        return sendSuccessful;
    }
}
