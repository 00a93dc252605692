/*
 * Runs a two-step quick login over NetworkVerifier. login calls startPreLogin, and only a JSON
 * reply with result 0 leads to requestAccessToken, which calls the SDK login and passes the reply
 * to parseLoginResult. Success ends in onComplete with a map holding only accessToken. Failures (a
 * non-zero result, bad JSON or a thrown exception) go to onError with code 3004 under "cu_login"
 * when a listener is present. The pre-login reply reads the callback field, so a destroy before
 * that reply stops the later callbacks.
 */
package com.qihoo.socialize.quick.res;

import android.app.Activity;
import android.content.Context;

import com.lorverel.sdk.NetworkVerifier;
import com.lorverel.sdk.VerifyCallback;
import com.qihoo.socialize.SocializeException;
import com.qihoo.socialize.SocializeListener;
import com.qihoo.socialize.Validator;
import com.qihoo.socialize.auth.BaseQuickLogin;
import com.qihoo.socialize.quick.base.AccountReportData;
import com.qihoo360.accounts.api.auth.AccountReportUtils;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CuLoginAuthenticator extends BaseQuickLogin {

    /**
     * Set by login and cleared by destroy; the pre-login callback reads it when the reply arrives,
     * not when login was called.
     */
    private SocializeListener callback;

    private void requestAccessToken(Activity activity, final String message, final SocializeListener listener) {
        try {
            NetworkVerifier.getInstance().login(activity.getApplication(), 10000, new VerifyCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        // A reply that is not valid JSON, or any exception from parseLoginResult,
                        // becomes a 3004 error here.
                        JSONObject jsonObject = new JSONObject(result);
                        parseLoginResult(jsonObject, message, listener);
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onError("cu_login", 3,
                                    new SocializeException(3004, "cu_login", e));
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError("cu_login", 3,
                        new SocializeException(3004, "cu_login", e));
            }
        }
    }

    private void parseLoginResult(JSONObject jsonObject, String _message, SocializeListener listener) {
        if (jsonObject != null) {
            try {
                // A missing result defaults to "-1" and counts as failure. For example, "1022"
                // reaches the else branch as Integer.valueOf(1022). A non-numeric value makes
                // Integer.valueOf throw NumberFormatException, which the JSONException catch below
                // misses but the catch in requestAccessToken turns into the same 3004 error.
                String result = jsonObject.optString("result", "-1");
                if ("0".equals(result)) {
                    JSONObject content = jsonObject.getJSONObject("content");

                    Map<String, String> data = new HashMap<>();
                    // Only accessToken is copied; all other keys in content are dropped.
                    Iterator<String> iterator = content.keys();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if ("accessToken".equals(key)) {
                            data.put(key, content.optString(key));
                        }
                    }

                    if (listener != null) {
                        listener.onComplete("cu_login", 1, data);
                    }
                } else {
                    if (listener != null) {
                        listener.onError("cu_login", 3,
                                new SocializeException(3004, Integer.valueOf(result), _message));
                        // The report is sent only when a listener is present, because it sits
                        // inside the null check; context is inherited from BaseQuickLogin.
                        AccountReportUtils.report(context, "cu_login", new AccountReportData(jsonObject));
                    }
                }
            } catch (JSONException e) {
                if (listener != null) {
                    listener.onError("cu_login", 3,
                            new SocializeException(3004, "cu_login", e));
                }
            }
        } else {
            // Unreachable from requestAccessToken, which always passes a freshly built JSONObject.
            listener.onError("cu_login", 3,
                    new SocializeException(3004, -1, _message));
        }
    }

    @Override
    public void destroy() {
        callback = null;
    }

    @Override
    public void init(Context context, Validator validator) {
        super.init(context, validator);
    }

    @Override
    public void login(Activity activity, SocializeListener listener) {
        // Each call replaces the stored listener, so the pre-login reply reports to the latest
        // one.
        this.callback = listener;
        // Read once before the async calls and reused as the message for non-zero results in both
        // steps.
        String loginFailedStr = ResourceReadUtils.getString(activity, Resources2.StringRes.qihoo_quick_login_auth_failed);
        try {
            NetworkVerifier.getInstance().startPreLogin(activity, 10000, new VerifyCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int rs = jsonObject.optInt("result", -1);
                        if (rs == 0) { // 预登录成功，直接获取登录accessToken
                            requestAccessToken(activity, loginFailedStr, callback);
                        } else {
                            if (callback != null) {
                                callback.onError("cu_login", 3,
                                        new SocializeException(3004, rs, loginFailedStr));
                            }
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onError("cu_login", 3,
                                    new SocializeException(3004, "cu_login", e));
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Synchronous SDK failures are printed and reported as 3004, the same as async ones.
            e.printStackTrace();
            if (callback != null) {
                callback.onError("cu_login", 3,
                        new SocializeException(3004, "cu_login", e));
            }
        }
    }
}
