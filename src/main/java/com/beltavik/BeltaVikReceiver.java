/*
 * Handles HMS push broadcasts and converts each into a PushMessageModel tagged with source huawei,
 * which goes to PushMessageManager. onToken forwards a new token as a manufacturer_token command,
 * stores it and emits a key_on_token message. onPushMsg relays pass-through payloads. onEvent
 * turns notification opens and button clicks into key_notification_clicked messages and cancels
 * the shown notification. Every handler catches any Throwable and reports it to QDasManager under
 * error_huawei.
 */
package com.beltavik;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.PushReceiver;
import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.qihoo.qdas.QDasManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeltaVikReceiver extends PushReceiver {
    public static final String TAG = BeltaVikReceiver.class.getSimpleName();

    /**
     * 收到onToken
     */
    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        try {
            String belongId = bundle.getString("belongId");
            LogUtils.d(TAG, TAG + "belongId为:" + belongId);
            LogUtils.d(TAG, TAG + " onToken :" + token);
            if (context == null || TextUtils.isEmpty(token)) {
                return;
            }
            // The token goes out twice, first as a manufacturer_token command here and then as a
            // key_on_token model below, with the stored copy written in between.
            PushMessageManager.getInstance().sendCommand(context, "manufacturer_token", token);
            //保存token的key
            SharePreferenceUtils.getInstance(context).setManufacturerDeviceToken(token);
            PushMessageModel model = new PushMessageModel();
            model.messageSource = "huawei";
            model.messageType = "key_on_token";
            model.token = token;
            PushMessageManager.getInstance().sendMessage(context, model);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_huawei");
        }
    }

    /**
     * 收到透传消息
     */
    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        try {
            // Payload bytes are decoded as UTF-8; an empty result returns before any model is
            // built.
            String pushMsg = new String(bytes, "UTF-8");
            LogUtils.d(TAG, TAG + " onPushMsg" + pushMsg);
            if (context == null || TextUtils.isEmpty(pushMsg)) {
                return false;
            }

            PushMessageModel model = new PushMessageModel();
            model.messageSource = "huawei";
            model.messageType = "key_receive_through_message";
            model.passThrough = 1;
            //获得透传消息
            model.content = pushMsg;
            PushMessageManager.getInstance().sendMessage(context, model);

        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_huawei");
        }
        // Returns false on every path, including success.
        return false;
    }

    /**
     * 收到通知状态,是否关闭推送
     */
    @Override
    public void onPushState(Context context, boolean b) {
        super.onPushState(context, b);
        LogUtils.i(TAG, "onPushState:" + b);
    }

    /**
     * 扩展接口回调
     */
    @Override
    public void onEvent(Context context, Event event, Bundle bundle) {
        try {
            // Only opens and button clicks are handled here; every event, handled or not, still
            // reaches super.onEvent at the end.
            if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
                String pushMsgStr = bundle.getString("pushMsg");
                if (!TextUtils.isEmpty(pushMsgStr)) {
                    // pushMsg must be a JSON array. A string that does not parse throws and is
                    // logged, which skips both the notification cancel and the super call.
                    JSONArray pushMsgArray = new JSONArray(pushMsgStr);
                    // can be multiple array or object
                    if (pushMsgArray.length() >= 1) {
                        Map<String, String> map = new HashMap<>();
                        // Keys of every object element are merged into one map. Non-object
                        // elements are skipped, and on duplicate keys the later element wins, so
                        // [{"title":"A"},{"title":"B"}] yields title B.
                        for (int i = 0; i < pushMsgArray.length(); i++) {
                            JSONObject jsonObject = pushMsgArray.optJSONObject(i);
                            if (jsonObject != null) {
                                Iterator<String> it = jsonObject.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    String value = jsonObject.getString(key);
                                    map.put(key, value);
                                }
                            }
                        }
                        PushMessageModel model = new PushMessageModel();
                        model.messageSource = "huawei";
                        model.messageType = "key_notification_clicked";
                        model.passThrough = 0;
                        model.jumpData = map.get("jump_data");
                        model.messageId = map.get("message_id");
                        model.title = map.get("title");
                        // The description comes from the content key; absent keys leave the field
                        // null.
                        model.description = map.get("content");
                        PushMessageManager.getInstance().sendMessage(context, model);
                    }
                }
                // This runs even when pushMsg was empty or the array had no elements; an id of 0
                // is treated as no notification.
                int notifyId = bundle.getInt("pushNotifyId", 0);
                if (notifyId != 0) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(notifyId);
                }
            }
            super.onEvent(context, event, bundle);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_huawei");
        }
    }

}
