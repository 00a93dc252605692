/*
 * Turns push events delivered as Intents into calls on hooks that a subclass implements, running
 * each on the IntentService worker thread. The Intent's action names the event, and its
 * 'key_message' extra must hold a PushMessageModel or nothing happens. Connect, disconnect, alias
 * and extra events go straight to their hook. Message, notification, token and laterAction-driven
 * events also send a realtime QDasManager event tagged with the message id and source. Exceptions
 * raised while handling are caught and printed.
 */
package com.qihoo.manufacturer;

import android.app.IntentService;
import android.content.Intent;

import com.qihoo.pushsdk.utils.NotificationUtil;
import com.qihoo.qdas.QDasManager;

import java.io.Serializable;
import java.util.HashMap;

public abstract class PushIntentService extends IntentService {

    /**
     * The worker thread is named after this base class, whatever the subclass.
     */
    public PushIntentService() {
        super(PushIntentService.class.getSimpleName());
    }

    public abstract void onReceivePassThroughMessage(PushMessageModel messageModel);

    /**
     * Hook for 'key_notification_arrived'; it does nothing unless overridden, yet the arrival is
     * still logged.
     */
    @Deprecated
    public void onNotificationMessageArrived(PushMessageModel messageModel) {
    }

    public abstract void onNotificationMessageClicked(PushMessageModel messageModel);

    public abstract void onToken(PushMessageModel mesModel);

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract void onSetAlias(PushMessageModel messageModel);

    /**
     * Hook for 'key_on_extra', given the raw Intent so further extras can be read; it does nothing
     * by default.
     */
    public void onExtra(Intent intent, PushMessageModel messageModel) {

    }

    /**
     * Final, so subclasses cannot replace this dispatch and see events only through the hooks.
     */
    @Override
    final protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String eventKey = intent.getAction();
        try {
            Serializable pms = intent.getSerializableExtra("key_message");
            // A missing extra, or one of another type, ends handling before any hook runs, even
            // for connect and disconnect events.
            if (pms == null || !(pms instanceof PushMessageModel)) {
                return;
            }
            PushMessageModel messageModel = (PushMessageModel) intent.getSerializableExtra("key_message");
            if (messageModel != null) {
                if ("key_on_connected".equals(eventKey)) { //协议连接成功
                    this.onConnected();
                } else if ("key_on_disconnected".equals(eventKey)) { //注销连接
                    this.onDisconnected();
                } else if ("key_on_set_alias".equals(eventKey)) { //设置别名
                    this.onSetAlias(messageModel);
                } else if ("key_on_extra".equals(eventKey)) { //用于透传其他消息
                    this.onExtra(intent, messageModel);
                } else {
                    HashMap<String, Object> properties = new HashMap();
                    properties.put("messageId", messageModel.messageId);
                    properties.put("sourceType", messageModel.messageSource);
                    // Action keys are checked before laterAction. For example, action
                    // 'key_on_token' with laterAction 2 only calls onToken and logs
                    // 'key_on_token'.
                    String event = null;
                    if ("key_receive_through_message".equals(eventKey)) {
                        this.onReceivePassThroughMessage(messageModel); //此方法用于接收透传消息
                        event = "key_receive_through_message";
                    } else if ("key_notification_arrived".equals(eventKey)) { //此方法用于接收通知到达消息
                        this.onNotificationMessageArrived(messageModel);
                        event = "key_notification_arrived";
                    } else if ("key_notification_clicked".equals(eventKey)) { //此方法用于接收通知点击消息
                        this.onNotificationMessageClicked(messageModel);
                        event = "key_notification_clicked";
                    } else if ("key_on_token".equals(eventKey)) { //该方法用于在客户端注册 PushSDK 时获取 RegId。
                        this.onToken(messageModel);
                        event = "key_on_token";
                    } else if (messageModel.laterAction == 2) {
                        this.onNotificationMessageClicked(messageModel);
                        NotificationUtil.openAppActivity(this.getApplicationContext(), messageModel);
                        event = "key_notification_clicked";
                        properties.put("laterAction", 2);
                    } else if (messageModel.laterAction == 3) {
                        this.onNotificationMessageClicked(messageModel);
                        NotificationUtil.openSystemWeb(this.getApplicationContext(), messageModel); //在系统浏览器中打开网址
                        event = "key_notification_clicked";
                        properties.put("laterAction", 3);
                    } else if (messageModel.laterAction == 4) {
                        this.onNotificationMessageClicked(messageModel);
                        event = "key_notification_clicked";
                        properties.put("laterAction", 4);
                    } else if (messageModel.laterAction == 1) {
                        this.onNotificationMessageClicked(messageModel);
                        NotificationUtil.openApp(this.getApplicationContext(), messageModel);//打开应用的 LAUNCHER
                        event = "key_notification_clicked";
                        properties.put("laterAction", 1);
                    }
                    // If neither the action nor laterAction matched, event is still null when this
                    // is sent.
                    QDasManager.onRealtimeEvent(this, event, properties);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
