/*
 * Checks whether one-tap login is available before it is offered. It initializes `CtAuth` with the
 * app id and key, requests a pre-login, and parses the JSON the SDK returns asynchronously. The
 * callback reports success with the number only when `result` is 0 and `operatorType` is "CT".
 * Every other outcome reports failure with a message that embeds the raw data or the parse error.
 */
package com.qihoo.socialize.quick.ct;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.ResultListener;

import com.qihoo360.accounts.api.auth.AccountReportUtils;
import com.qihoo.socialize.quick.base.AccountReportData;

import org.json.JSONException;
import org.json.JSONObject;

public class CtPreLogin {

    /**
     * On failure `phone` is empty. On success `errorMessage` is empty.
     */
    public interface PreLoginCallback {
        void onPreLoginResult(boolean success, String phone, String errorMessage);
    }
    public static void preLogin(final Context context, String appId, String appKey, final PreLoginCallback callback){
        // The SDK is initialized again before every request, so the latest id and key are used.
        CtAuth.getInstance().init(context, appId, appKey, null);

        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {

            @Override
            public void onResult(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);

                        // A missing `result` or `data` key throws `JSONException`, which is
                        // reported as a "crash with" failure.
                        int result = jsonObj.getInt("result");
                        if (result == 0) {
                            JSONObject json = jsonObj.getJSONObject("data");
                            String operatorType = json.optString("operatorType");
                            // For example, `result` 0 with `operatorType` "CM" reports failure
                            // with "operatorType is not CT :" followed by the raw data.
                            if ("CT".equals(operatorType)) {
                                String number = json.optString("number");
                                notifyPreLogin(callback, true, number, "");
                            } else {
                                notifyPreLogin(callback, false, "", "operatorType is not CT :" + data);
                            }
                        } else {
                            // Only a nonzero `result` is sent to `AccountReportUtils`. Empty data,
                            // parse errors and operator mismatches are not reported.
                            notifyPreLogin(callback, false, "", "result is not 0 :" + data);
                            AccountReportUtils.report(context, "ct_login", new AccountReportData(jsonObj));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyPreLogin(callback, false, "", "crash with " + e.getMessage());
                    }
                } else {
                    notifyPreLogin(callback, false, "", "PreLogin return empty message");
                }
            }
        });
    }

    /**
     * A null callback silently drops the result.
     */
    private static void notifyPreLogin(PreLoginCallback callback, boolean result, String phone, String errorMessage) {
        if (callback != null) {
            callback.onPreLoginResult(result, phone, errorMessage);
        }
    }
}
