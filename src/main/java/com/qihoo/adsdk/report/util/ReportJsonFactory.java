/*
 * Builds the JSON objects that make up reports: a header envelope, events, session records and
 * error records. buildEvent adds the caller's fields and attributes, then network type, session
 * id, a random number, a process and thread tag, and A/B-test data when available. The A/B data
 * comes both from the caller and from QHStatAgent.dataReporter. The other builders catch and log
 * errors and return whatever was filled in. buildEvent instead lets a JSONException from its
 * direct puts reach the caller.
 */
package com.qihoo.adsdk.report.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.adsdk.report.AbTestTag;
import com.qihoo.adsdk.report.QHStatAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportJsonFactory {
    public static JSONObject buildHeader(Context context, long ts) {
        JSONObject client = ClientInfo.createHeader(context, CommonUtils2.getAppKey(context));
        JSONObject json = new JSONObject();
        try {
            // ts is written under fs in the client header. That header is then nested under
            // "header", alongside type 2.
            JsonUtils2.putValue(client, "fs", ts);
            json.put("header", client);
            json.put("type", 2);
        } catch (Throwable e) {
            CommonUtils2.logError("JSON", "", e);
        }
        return json;
    }

    public static JSONObject buildEvent(Context context, String eventId, String label, Map<String, Object> attributes, int sampleRate, String abTestGroupInfo, AbTestTag abTestTag, long createTime) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("time", createTime);
        object.put("key", eventId);
        object.put("label", label);
        object.put("acc", sampleRate);
        // Attributes are copied into a nested seg object only when the map is non-empty. Values go
        // in as given, so one JSONObject rejects, such as NaN, throws out of buildEvent.
        if (attributes != null && attributes.size() > 0) {
            JSONObject attributeObject = new JSONObject();
            Iterator iter = attributes.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                Object value = attributes.get(key);
                attributeObject.put(key, value);
            }
            object.put("seg", attributeObject);
        }
        JsonUtils2.putValue(object, "ne", CommonUtils2.getConnectionType(context));
        JsonUtils2.putValue(object, "session", (Object) SessionIdProvider.getSessionId(context));
        // A random integer from 0 to 99, drawn anew for each event.
        JsonUtils2.putValue(object, "$r", new Random().nextInt(100));
        // Joins process name, pid and thread id with underscores. A process named main with pid
        // 1234 on thread 1240 gives main_1234_1240.
        String processHashCode = CommonUtils2.getProcessName(android.os.Process.myPid()) + "_" + android.os.Process.myPid() + "_" + android.os.Process.myTid();
        JsonUtils2.putValue(object, "pti", (Object) processHashCode);
        // The group info and tag are written together, and only when the group info is non-empty.
        if (!TextUtils.isEmpty(abTestGroupInfo)) {
            JsonUtils2.putValue(object, "abt", (Object) abTestGroupInfo);
            JsonUtils2.putValue(object, "ab", abTestTag);
        }
        // Runs last, so the provider's testId, planId and isTest are added after all caller-given
        // fields.
        addAbTestInfo(context, object, eventId);
        return object;
    }

    public static JSONObject buildSessionEvent(String domoUrl, long startMills, long endMills, long duration, String userData, String abTestGroupInfo, AbTestTag abTestTag) {
        JSONObject object = new JSONObject();
        try {
            object.put("start_millis", startMills);
            object.put("end_millis", endMills);
            object.put("duration", duration);
            object.put("activities", domoUrl);
            object.put("label", userData);
            if (!TextUtils.isEmpty(abTestGroupInfo)) {
                JsonUtils2.putValue(object, "abt", (Object) abTestGroupInfo);
                // Stores the tag by enum name, while buildEvent passes the AbTestTag object
                // itself. A null tag with non-empty group info throws here. That error is logged,
                // and the object is returned without ab.
                JsonUtils2.putValue(object, "ab", (Object) abTestTag.name());
            }
        } catch (Throwable e) {
            CommonUtils2.logError("JSON", "", e);
        }
        return object;
    }

    public static JSONObject buildErrorReport(String stacktrace, String errorLevel, String activityName, long createTime, String appVersionName) {
        JSONObject object = new JSONObject();
        try {
            // The stack trace is URL-encoded as UTF-8, so spaces become + and newlines become %0A.
            object.put("stacktrace", URLEncoder.encode(stacktrace, "utf-8"));
            object.put("time", createTime);
            object.put("level", errorLevel);
            object.put("activity", activityName);
            JsonUtils2.putValue(object, "vn", (Object) appVersionName);
        } catch (JSONException e) {
            CommonUtils2.logError("JSON", "JSON", e);
        } catch (UnsupportedEncodingException e) {
            CommonUtils2.logError("JSON", "Unsupported", e);
        } catch (Throwable e) {
            CommonUtils2.logError("JSON", "", e);
        }
        return object;
    }

    private static void addAbTestInfo(Context context, JSONObject object, String eventId) {
        try {
            // Without a reporter the event keeps no provider-supplied test fields.
            if (QHStatAgent.dataReporter == null) {
                CommonUtils2.logWarn("JSON", "qhABTestAPI is null return ");
                return;
            }
            final String abTestInfo = QHStatAgent.dataReporter.getAbTestInfo(context, eventId);
            if (TextUtils.isEmpty(abTestInfo)) {
                return;
            }
            // The provider returns JSON text. Malformed text throws here and is logged, and the
            // event gets no test fields.
            JSONObject info = new JSONObject(abTestInfo);
            String testId = info.optString("testId");
            String planId = info.optString("planId");
            boolean isTest = info.optBoolean("isTest", false);
            // Both ids must be non-empty. isTest is added only as 1 when true and is never written
            // as 0.
            if (!TextUtils.isEmpty(testId) && !TextUtils.isEmpty(planId)) {
                JsonUtils2.putValue(object, "testId", (Object) testId);
                JsonUtils2.putValue(object, "planId", (Object) planId);
                if (isTest) {
                    JsonUtils2.putValue(object, "isTest", 1);
                }
            }
        } catch (Throwable e) {
            CommonUtils2.logError("JSON", "", e);
        }
    }
}
