/*
 * Implements the quick-login plugin on top of the `CtAuth` SDK. `init` stores the `CtAuthConfig`.
 * `login` initializes the SDK and requests a pre-code. On `result` 0, the response's `data` object
 * is flattened into a string map and delivered through `onComplete` with action 1;
 * `CtLoginAuthListener` reads `accessCode` and `gwAuth` from this map. Failures arrive as
 * `onError` with a `SocializeException`, and `destroy` clears the stored listener so later SDK
 * callbacks are dropped.
 */
package com.qihoo.socialize.quick.ct;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.ResultListener;

import com.qihoo.socialize.SocializeException;
import com.qihoo.socialize.SocializeListener;
import com.qihoo.socialize.Validator;
import com.qihoo.socialize.auth.BaseQuickLogin;
import com.qihoo360.accounts.api.auth.AccountReportUtils;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo.socialize.quick.base.AccountReportData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CtQuickLogin extends BaseQuickLogin {

    /**
     * Set by `login` and cleared by `destroy`. Callbacks are sent only while it is non-null.
     */
    private SocializeListener authListener;
    private CtAuthConfig authConfig;

    /**
     * Each key of `data` is copied with `optString`, so nested values become their string form.
     * For example, {"result":0,"data":{"accessCode":"a","gwAuth":"g"}} gives the map
     * {accessCode=a, gwAuth=g}.
     */
    private void handleResult(JSONObject jsonObj, String failMessage, SocializeListener listener) {
        // A null object here produces no callback at all.
        if (jsonObj != null) {
            try {
                int result = jsonObj.getInt("result");
                if (result == 0) {
                    JSONObject json = jsonObj.getJSONObject("data");
                    Iterator<String> keys = json.keys();
                    Map<String, String> data = new HashMap<String, String>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = json.optString(key);
                        data.put(key, value);
                    }

                    if (authListener != null) {
                        authListener.onComplete("ct_login", 1, data);
                    }
                } else {
                    // A nonzero result sends an error to the `listener` argument. The error
                    // carries the result code and the fail message with the server's `msg`
                    // appended in brackets, and the response is also reported.
                    if (authListener != null) {
                        listener.onError("ct_login", 3, new SocializeException(3004, result, failMessage +"["+jsonObj.optString("msg")+"]"));
                        AccountReportUtils.report(context,"ct_login",new AccountReportData(jsonObj));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (authListener != null) {
                    authListener.onError("ct_login", 3, new SocializeException(3005, -10001, failMessage));
                }
            }
        }
    }

    @Override
    public void destroy() {
        authListener = null;
    }

    @Override
    public void login(final Activity activity, final SocializeListener listener) {
        authListener = listener;
        CtAuth.getInstance().init(activity.getApplicationContext(), authConfig.getAppId(), authConfig.getAppKey(), null);
        CtAuth.getInstance().requestPreCode(null, new ResultListener() {
            @Override
            public void onResult(String data) {
                // Null or empty data gets the same 3005/-10001 error as unparsable JSON.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        handleResult(jsonObj, ResourceReadUtils.getString(activity, ResourceIds.StringIds.qihoo_quick_login_auth_failed), listener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (authListener != null) {
                            authListener.onError("ct_login", 3, new SocializeException(3005, -10001, ResourceReadUtils.getString(activity, ResourceIds.StringIds.qihoo_quick_login_auth_failed)));
                        }
                    }
                }else if (authListener != null) {
                    authListener.onError("ct_login", 3, new SocializeException(3005, -10001, ResourceReadUtils.getString(activity, ResourceIds.StringIds.qihoo_quick_login_auth_failed)));

                }
            }
        });
    }

    @Override
    public void init(Context context, Validator config) {
        super.init(context, config);
        authConfig = (CtAuthConfig) config;
    }
}
