/*
 * Turns a tapped Huawei notification into a push event. onCreate reads the JSON in the intent's
 * KEY_JSON extra, copies its fields into a PushMessageModel and, on configs where isSupportNewQs
 * is true, derives the after-open action and its target. The model must pass PushMessageVerify
 * before it is sent to PushMessageManager and before openNotificationLaterAction opens the app, an
 * activity or a web page. The activity then finishes whatever happened.
 */
package com.beltavik;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.safe.PushMessageVerify;
import com.qihoo.pushsdk.utils.NotificationUtil;
import com.qihoo.qdas.QDasManager;

import org.json.JSONObject;

/**
 * 接收华为push后类
 */
public class BeltaVikActivity extends Activity {

    /**
     * Malformed JSON or any other failure is logged under error_huawei, and nothing is sent.
     */
    private void getDataFromNotification() {
        try {
            if (getIntent() == null)
                return;
            String msg = getIntent().getStringExtra("KEY_JSON");
            if (TextUtils.isEmpty(msg))
                return;
            JSONObject jsonObj = new JSONObject(msg);
            PushMessageModel model = new PushMessageModel();
            model.messageSource = "huawei";
            model.messageType = "key_notification_clicked";
            model.passThrough = 0;
            model.messageId = jsonObj.optString("message_id");
            model.title = jsonObj.optString("title");
            model.description = jsonObj.optString("description");
            model.jumpData = jsonObj.optString("jump_data");

            // This has its own try so that a failure here loses only laterAction and jumpTo; the
            // model is still verified and sent.
            try {
                if (PushClientConfig.isSupportNewQs()) {
                    // 华为push的端内应用后动作
                    String later = jsonObj.optString("hms_notify_effect");
                    if (TextUtils.equals(later, "1"))
                        model.laterAction = 1;
                    else if (TextUtils.equals(later, "2"))
                        model.laterAction = 2;
                    else if (TextUtils.equals(later, "3"))
                        model.laterAction = 3;
                    String jump;
                    // Only actions 2 and 3 carry a target; action 1 has none.
                    if(model.laterAction==2){
                        jump=jsonObj.optString("hms_intent_uri");
                        model.jumpTo = jump;
                    }else if(model.laterAction==3){
                        jump=jsonObj.optString("hms_web_uri");
                        model.jumpTo = jump;
                    }
                }
            } catch (Throwable e) {
                QDasManager.onError(this,e,"error_huawei");
            }
            boolean isHmsVerify = PushMessageVerify.hmsMessageVerify(model);
            // Failing verification drops both the dispatch and the follow-up action.
            if (!isHmsVerify) {
                return;
            }
            model.jumpData = PushMessageVerify.getManufacturerStringResult(model.jumpData);
            PushMessageManager.getInstance().sendMessage(getApplicationContext(), model);
            openNotificationLaterAction(jsonObj, model);
        } catch (Throwable e) {
            QDasManager.onError(this, e, "error_huawei");
        }
    }

    /**
     * 打开通知后打开活动
     */
    private void openNotificationLaterAction(JSONObject jsonObject, PushMessageModel pushMessage) {
        if (jsonObject == null || pushMessage == null) {
            return;
        }
        // The action code is read again from the JSON, so actions 1 and 3 run even if laterAction
        // was never set. Action 2 also needs laterAction to be 2.
        String later = jsonObject.optString("hms_notify_effect");
        if (TextUtils.equals(later, "1"))
            NotificationUtil.openApp(getApplicationContext(), pushMessage);
        else if (TextUtils.equals(later, "2")) {
            if (pushMessage.laterAction != 2) {
                return;
            }
            String intentUri = pushMessage.jumpTo;
            if (TextUtils.isEmpty(intentUri)) {
                return;
            }
            // jumpTo must be a flattened component such as com.example/.Main, which gives class
            // com.example.Main. A string without a slash yields null, and nothing opens.
            ComponentName component = ComponentName.unflattenFromString(intentUri);
            if (component == null) {
                return;
            }
            // The flattened name is replaced by an intent: scheme URI before the model is handed
            // on.
            pushMessage.jumpTo = new Intent().setComponent(component).toUri(Intent.URI_INTENT_SCHEME);
            NotificationUtil.openAppActivityWithUri(getApplicationContext(), pushMessage);
        } else if (TextUtils.equals(later, "3")) {
            String webUri = jsonObject.optString("hms_web_uri");
            if (TextUtils.isEmpty(webUri)) {
                return;
            }
            pushMessage.jumpTo = webUri;
            NotificationUtil.openSystemWeb(getApplicationContext(), pushMessage);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromNotification();
        // The activity finishes right away, so it never shows content of its own.
        finish();
    }
}
