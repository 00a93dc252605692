/*
 * Abstract broadcast receiver that apps extend to get push callbacks. onReceive needs a
 * PushMessageModel under key_message and picks the callback from key_message_type. Connection,
 * alias and extra events are only forwarded, while through messages, notification arrivals, clicks
 * and tokens are also reported to QDasManager. An unrecognized type falls back to the message's
 * laterAction, where a click may also open the app, an activity or the system browser through
 * NotificationUtil.
 */
package com.qihoo.pushsdk.cx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.utils.NotificationUtil;
import com.qihoo.qdas.QDasManager;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 推送消息接收器
 */
public abstract class QPushReceiver extends BroadcastReceiver {

    /**
     * 通道连接成功
     */
    public abstract void onConnected(Context context);

    /**
     * 通道连接断开
     */
    public abstract void onDisconnected(Context context);

    /**
     * 别名设置回调
     */
    public abstract void onSetAlias(Context context, PushMessageModel message);

    /**
     * 额外消息回调
     */
    public void onExtra(Context context, Intent intent, PushMessageModel message) {
    }

    /**
     * 接收透传消息
     */
    public abstract void onReceiveThroughMessage(Context context, PushMessageModel message);

    /**
     * 通知到达回调
     */
    @Deprecated
    public void onNotificationArrived(Context context, PushMessageModel message) {
    }

    /**
     * 通知点击回调
     */
    public abstract void onNotificationClicked(Context context, PushMessageModel message);

    /**
     * 获取token回调
     */
    public abstract void onToken(Context context, PushMessageModel message);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String messageType = intent.getStringExtra("key_message_type");
        PushMessageModel pushMessage = null;
        try {
            Serializable serializable = intent.getSerializableExtra("key_message");
            // A connection or disconnection broadcast is also dropped unless it carries a
            // PushMessageModel, even though those callbacks do not receive it.
            if (serializable == null || !(serializable instanceof PushMessageModel)) {
                return;
            }
            pushMessage = (PushMessageModel) intent.getSerializableExtra("key_message");
            if (pushMessage == null) {
                return;
            }
            // These four types return early, so they are not reported to analytics.
            if ("key_on_connected".equals(messageType)) {
                onConnected(context);
                return;
            } else if ("key_on_disconnected".equals(messageType)) {
                onDisconnected(context);
                return;
            } else if ("key_on_set_alias".equals(messageType)) {
                onSetAlias(context, pushMessage);
                return;
            } else if ("key_on_extra".equals(messageType)) {
                onExtra(context, intent, pushMessage);
                return;
            }
            // eventName stays null when no type and no laterAction from 1 to 4 matches, and the
            // event is still sent with that null name.
            String eventName = null;
            HashMap<String, Object> params = new HashMap<>();
            params.put("messageId", pushMessage.messageId);
            params.put("sourceType", pushMessage.messageSource);
            // params carry messageId and sourceType for every reported event; the laterAction
            // branches add laterAction as well.
            if ("key_receive_through_message".equals(messageType)) {
                onReceiveThroughMessage(context, pushMessage);
                eventName = "key_receive_through_message";
            } else if ("key_notification_arrived".equals(messageType)) {
                onNotificationArrived(context, pushMessage);
                eventName = "key_notification_arrived";
            } else if ("key_notification_clicked".equals(messageType)) {
                eventName = "key_notification_clicked";
                onNotificationClicked(context, pushMessage);
            } else if ("key_on_token".equals(messageType)) {
                onToken(context, pushMessage);
                eventName = "key_on_token";
            } else if (pushMessage.laterAction == 2) {
                onNotificationClicked(context, pushMessage);
                NotificationUtil.openAppActivity(context.getApplicationContext(), pushMessage);
                eventName = "key_notification_clicked";
                params.put("laterAction", 2);
            } else if (pushMessage.laterAction == 3) {
                onNotificationClicked(context, pushMessage);
                NotificationUtil.openSystemWeb(context.getApplicationContext(), pushMessage);
                eventName = "key_notification_clicked";
                params.put("laterAction", 3);
            } else if (pushMessage.laterAction == 4) {
                onNotificationClicked(context, pushMessage);
                eventName = "key_notification_clicked";
                params.put("laterAction", 4);
            } else if (pushMessage.laterAction == 1) {
                onNotificationClicked(context, pushMessage);
                NotificationUtil.openApp(context.getApplicationContext(), pushMessage);
                eventName = "key_notification_clicked";
                params.put("laterAction", 1);
            }
            // 数据采集
            QDasManager.onRealtimeEvent(context, eventName, params);
        } catch (Exception e) {
            // Only Exception is caught, so an Error thrown by a subclass callback propagates out
            // of onReceive.
            e.printStackTrace();
            QDasManager.onError(context, e, "error_qihoo");
        }
    }
}
