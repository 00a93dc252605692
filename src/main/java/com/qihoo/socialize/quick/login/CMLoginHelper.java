/*
 * Checks whether the operator type reported by AuthnHelper is 1 and, if so, fetches the phone
 * number found under securityphone. The outcome goes through a single ResultCallback. After the
 * phone-info request the callback runs on the main thread, but when the operator check fails it
 * runs synchronously on the caller's thread.
 */
package com.qihoo.socialize.quick.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.qihoo.socialize.quick.base.AccountReportData;
import com.qihoo360.accounts.api.auth.AccountReportUtils;

import org.json.JSONObject;

public class CMLoginHelper {

    public interface ResultCallback{
        void onResult(boolean success, String phone, String code);
    }

    public static void checkAndLogin(final Context context, final String appId, final String appKey, final ResultCallback callback){
        // A null network object, or any operator type other than 1, fails at once with a
        // descriptive code and never contacts the SDK.
        JSONObject networkObj = AuthnHelper.getInstance(context.getApplicationContext()).getNetworkType(context);
        if(networkObj != null && 1 == networkObj.optInt("operatortype")){
            requestPhoneInfo(context, appId, appKey, callback);
        }else{
            notifyResult(callback, false, "", "operatortype != 1 || networkType is null");
        }
    }

    private static void requestPhoneInfo(final Context context, String appId, String appKey, final ResultCallback callback){
        AuthnHelper.getInstance(context.getApplicationContext()).getPhoneInfo(appId, appKey, new TokenListener() {
            @Override
            public void onGetTokenComplete(final JSONObject result) {
                //非UI线程回调
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if ("103000".equals(result.optString("resultCode"))) {
                            String resultPhone = result.optString("securityphone");
                            notifyResult(callback, true, resultPhone, "");
                        } else {
                            // The code is the SDK result code in brackets, so "200" becomes
                            // "[200]"; the failure is also reported.
                            notifyResult(callback, false, "", "["+result.optString("resultCode")+"]");

                            AccountReportUtils.report(context, "cm_login",
                                    new AccountReportData(result));
                        }
                    }
                });

            }
        });
    }

    /**
     * A null callback is allowed; the result is then dropped.
     */
    private static void notifyResult(ResultCallback callback, boolean success, String phone, String code){
        if(callback != null){
            callback.onResult(success, phone, code);
        }
    }
}
