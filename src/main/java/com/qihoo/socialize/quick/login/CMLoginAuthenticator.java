/*
 * Runs the one-tap login through the AuthnHelper SDK in two steps. login first asks for phone
 * info, and only when that returns 103000 does it ask for the login token, with this object as the
 * token listener. Both SDK callbacks arrive off the UI thread, so each result is re-posted to a
 * main-looper handler before the stored SocializeListener gets onComplete, onCancel or onError
 * under the type "cm_login". init must run before login, since it sets the credentials, handler
 * and SDK instance that login uses.
 */
package com.qihoo.socialize.quick.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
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

import org.json.JSONObject;

public class CMLoginAuthenticator extends BaseQuickLogin implements TokenListener {

    /**
     * Set by login and cleared by destroy; every callback checks it for null, so results that
     * arrive after destroy are dropped.
     */
    private SocializeListener authListener;
    private CMCredentials config;
    private Handler handler;
    private AuthnHelper authnHelper;
    /**
     * Prefix of the error text for a failed phone-info step, read again from resources on each
     * login.
     */
    private String failedMessage;

    @Override
    public void onGetTokenComplete(final JSONObject result) {
        dispatchResult(result);
    }

    /**
     * Branches on resultCode. 103000 copies every top-level key of the result into a string map
     * for onComplete, so a token field travels as a string. 102121 becomes onCancel. Any other
     * code becomes onError with the code parsed as an integer and, when a listener is set, a
     * report.
     */
    private void dispatchResult(final JSONObject result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String resultCode = result.optString("resultCode");
                if ("103000".equals(resultCode)) {
                    Map<String, String> resultMap = new HashMap<>();
                    Iterator<String> iterator = result.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        resultMap.put(key, result.optString(key));
                    }

                    if (authListener != null) {
                        authListener.onComplete("cm_login",
                                1, resultMap);
                    }
                } else if ("102121".equals(resultCode)) {
                    if (authListener != null) {
                        authListener.onCancel("cm_login",
                                2);
                    }
                } else {
                    if (authListener != null) {
                        authListener.onError("cm_login", 3, new SocializeException(3004, Integer.parseInt(resultCode), result.optString("resultDesc")));

                        AccountReportUtils.report(context, "cm_login",
                                new AccountReportData(result));
                    }
                }
            }
        });
    }

    @Override
    public void destroy() {
        authListener = null;
    }

    @Override
    public void login(final Activity activity, SocializeListener authListener) {

        this.authListener = authListener;
        this.failedMessage = ResourceReadUtils.getString(activity, QuickLoginResources.IdResources.qihoo_quick_login_auth_failed);

        AuthnHelper.getInstance(activity.getApplicationContext()).getPhoneInfo(config.getAppId(), config.getAppKey(), new TokenListener() {
            @Override
            public void onGetTokenComplete(final JSONObject result) {
                //非UI线程回调
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String resultCode = result.optString("resultCode");
                        if ("103000".equals(resultCode)) {
                            if (result.has("securityphone")) {
                                result.optString("securityphone");
                            }
                            // Second step: the token request uses the SDK instance kept from init
                            // and delivers its result to onGetTokenComplete on this object.
                            authnHelper.loginAuth(config.getAppId(), config.getAppKey(), CMLoginAuthenticator.this);
                        } else {
                            if (CMLoginAuthenticator.this.authListener != null) {
                                String operatorType = result.optString("operatorType");
                                // An operator type such as 2 is appended as "[2]" to the failure
                                // text; an empty one adds nothing.
                                String operatorMsg = TextUtils.isEmpty(operatorType) ? "" : "["+operatorType+"]";
                                String msg = CMLoginAuthenticator.this.failedMessage + operatorMsg;
                                SocializeException e = new SocializeException(3004, Integer.parseInt(resultCode), msg);
                                CMLoginAuthenticator.this.authListener.onError("cm_login", 3, e);
                            }
                            // Reported whether or not a listener is set.
                            AccountReportUtils.report(activity, "cm_login",
                                    new AccountReportData(result));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void init(Context context, Validator validator) {
        super.init(context, validator);
        // The validator must be a CMCredentials, or this cast throws ClassCastException.
        this.config = (CMCredentials) validator;
        // Main-looper handler, so every listener call runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.authnHelper = AuthnHelper.getInstance(context.getApplicationContext());
    }
}
