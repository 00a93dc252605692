/*
 * Runs queued receiver events on the IntentService worker thread. Each incoming intent is only a
 * trigger: the work comes from the head of the static pendingEvents queue, which pairs a
 * QPushReceiver with the real intent to dispatch. The real intent's key_message_type picks the
 * receiver callback, with the same branching as QPushReceiver.onReceive, and every type except the
 * connection, alias and extra events is also reported to QDasManager as a realtime event.
 */
package com.qihoo.pushsdk.cx;

import android.app.IntentService;
import android.content.Intent;

import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.utils.NotificationUtil;
import com.qihoo.qdas.QDasManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 推送内部IntentService
 */
public class QPushInnerService extends IntentService {

    /**
     * Shared across all intents and threads; each handled intent removes at most one event, so an
     * intent that arrives when the queue is empty does nothing.
     */
    private static ConcurrentLinkedQueue<PendingEvent> pendingEvents = new ConcurrentLinkedQueue<PendingEvent>();

    public QPushInnerService() {
        super("QPushInnerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // poll removes the head without blocking and returns null when the queue is empty; the
        // event is gone before its fields are checked, so one with a null receiver or intent is
        // dropped.
        PendingEvent pendingEvent = pendingEvents.poll();
        if (pendingEvent == null) {
            return;
        }
        try {
            QPushReceiver receiver = pendingEvent.getReceiver();
            Intent realIntent = pendingEvent.getIntent();
            if (receiver == null || realIntent == null) {
                return;
            }
            String messageType = realIntent.getStringExtra("key_message_type");
            try {
                Serializable serializable = realIntent.getSerializableExtra("key_message");
                // Every message type, connection events included, needs a PushMessageModel under
                // key_message; otherwise nothing is dispatched.
                if (serializable == null || !(serializable instanceof PushMessageModel)) {
                    return;
                }
                PushMessageModel pushMessage = (PushMessageModel) realIntent
                        .getSerializableExtra("key_message");
                if (pushMessage == null) {
                    return;
                }
                // These four types return before the analytics call, so they are never reported.
                if ("key_on_connected".equals(messageType)) {
                    receiver.onConnected(this);
                    return;
                } else if ("key_on_disconnected".equals(messageType)) {
                    receiver.onDisconnected(this);
                    return;
                } else if ("key_on_set_alias".equals(messageType)) {
                    receiver.onSetAlias(this, pushMessage);
                    return;
                } else if ("key_on_extra".equals(messageType)) {
                    receiver.onExtra(this, realIntent, pushMessage);
                    return;
                }
                // eventName stays null when neither a known type nor a laterAction from 1 to 4
                // matches, and the realtime event is still sent with that null name.
                String eventName = null;
                HashMap<String, Object> params = new HashMap<>();
                params.put("messageId", pushMessage.messageId);
                params.put("sourceType", pushMessage.messageSource);
                if ("key_receive_through_message".equals(messageType)) {
                    receiver.onReceiveThroughMessage(this, pushMessage);
                    eventName = "key_receive_through_message";
                } else if ("key_notification_arrived".equals(messageType)) {
                    receiver.onNotificationArrived(this, pushMessage);
                    eventName = "key_notification_arrived";
                } else if ("key_notification_clicked".equals(messageType)) {
                    eventName = "key_notification_clicked";
                    receiver.onNotificationClicked(this, pushMessage);
                } else if ("key_on_token".equals(messageType)) {
                    receiver.onToken(this, pushMessage);
                    eventName = "key_on_token";
                } else if (pushMessage.laterAction == 2) {
                    receiver.onNotificationClicked(this, pushMessage);
                    NotificationUtil.openAppActivity(getApplicationContext(), pushMessage);
                    eventName = "key_notification_clicked";
                    params.put("laterAction", 2);
                } else if (pushMessage.laterAction == 3) {
                    receiver.onNotificationClicked(this, pushMessage);
                    NotificationUtil.openSystemWeb(getApplicationContext(), pushMessage);
                    eventName = "key_notification_clicked";
                    params.put("laterAction", 3);
                } else if (pushMessage.laterAction == 4) {
                    receiver.onNotificationClicked(this, pushMessage);
                    eventName = "key_notification_clicked";
                    params.put("laterAction", 4);
                } else if (pushMessage.laterAction == 1) {
                    receiver.onNotificationClicked(this, pushMessage);
                    NotificationUtil.openApp(getApplicationContext(), pushMessage);
                    eventName = "key_notification_clicked";
                    params.put("laterAction", 1);
                }
                // 数据采集
                QDasManager.onRealtimeEvent(this, eventName, params);
            } catch (Exception e) {
                e.printStackTrace();
                QDasManager.onError(this, e, "error_qihoo");
            }
        } catch (Throwable e) {
            QDasManager.onError(this, e, "error_qihoo");
        }
    }

}
