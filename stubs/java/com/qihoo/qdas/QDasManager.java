package com.qihoo.qdas;

import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.qihoo.adsdk.report.QHStatAgent;
import com.qihoo.manufacturer.PushMessageModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push SDK's QDAS reporting facade (com.qihoo.qdas, not in the tree nor served).
 * It hands each call to the app's stats agent (com.qihoo.adsdk.report.QHStatAgent): errors to
 * onError, the push events to onEventWithMap.
 */
public class QDasManager {

    public static void init(Context context) {
        QHStatAgent.init(context);
    }

    public static void onError(Context context, Throwable e, String type) {
        if (context != null) {
            QHStatAgent.onError(context, Log.getStackTraceString(e), type);
        }
    }

    public static void onRealtimeEvent(Context context, String event, HashMap<String, Object> params) {
        if (event == null) {
            return;
        }
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            values.put(param.getKey(), String.valueOf(param.getValue()));
        }
        QHStatAgent.onEventWithMap(context, event, values);
    }

    public static void startAliveEvent(Context context) {
        QHStatAgent.onEventWithMap(context, "key_push_alive", new HashMap<>());
    }

    public static void onThirdPartyAliveEvent(Context context, String event) {
        QHStatAgent.onEventWithMap(context, event, new HashMap<>());
    }

    /** Whether the user lets the app's notifications show, with the message that was shown. */
    public static void notificationEnableEvent(Context context, PushMessageModel model) {
        Map<String, String> values = new HashMap<>();
        values.put("messageId", model.messageId);
        values.put("enabled", String.valueOf(NotificationManagerCompat.from(context).areNotificationsEnabled()));
        QHStatAgent.onEventWithMap(context, "key_notification_enable", values);
    }
}
