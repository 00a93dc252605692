package com.qihoo.pushsdk.safe;

import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageModel;

import org.json.JSONException;
import org.json.JSONObject;

/** Checks that a message is one the SDK can read before it reaches the app. */
public class PushMessageVerify {

    /** A push message is a JSON object. */
    public static boolean qpushMessageVerify(String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        try {
            new JSONObject(message);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** A vendor notification names its message. */
    public static boolean hmsMessageVerify(PushMessageModel model) {
        return model != null && !TextUtils.isEmpty(model.messageId);
    }

    /** A vendor's text field, "" where it sent none. */
    public static String getManufacturerStringResult(String value) {
        return value == null ? "" : value.trim();
    }
}
