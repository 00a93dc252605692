/*
 * Initialises NetworkVerifier with the given key and app id, runs a pre-login, and reports the
 * masked phone number from the JSON reply through MaskMobileCallback. Success needs result "0" and
 * a non-empty maskMobile. Other replies report false with the raw reply as message, and a thrown
 * SDK call reports false with an empty message. callback must be non-null.
 */
package com.qihoo.socialize.quick.res;

import android.content.Context;

import com.lorverel.sdk.NetworkVerifier;
import com.lorverel.sdk.VerifyCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CuMaskMobileFetcher {

    public static void fetchMaskedMobile(Context context, String secretKey, String appId, MaskMobileCallback callback) {
        try {
            NetworkVerifier.getInstance().init(context, secretKey, appId, null);
            NetworkVerifier.getInstance().startPreLogin(context, 10000, new VerifyCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String rs = jsonObject.optString("result", "-1");
                        String maskStr = jsonObject.optString("maskMobile", "");
                        // For example, "12xxxx34" becomes "12****34".
                        maskStr = maskStr.replace("x", "*");
                        // Result "0" with an empty maskMobile still counts as failure.
                        if ("0".equals(rs) && !maskStr.isEmpty()) {
                            callback.onMaskResult(true, maskStr, "");
                        } else {
                            callback.onMaskResult(false, "", result);
                        }
                    } catch (JSONException e) {
                        callback.onMaskResult(false, "", result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text is not passed on; the message is left empty.
            callback.onMaskResult(false, "", "");
        }
    }

    public interface MaskMobileCallback {
        void onMaskResult(boolean success, String maskedMobile, String message);
    }
}
