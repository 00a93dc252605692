package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of an account server method ("UserIntf.login", ...) with its parameters and, for a
 * logged-in user, the account's Q and T cookies.
 */
public class UserCenterRpc extends AbsHttpPostHelper {
    private final String mMethod;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private String mCookie;

    public UserCenterRpc(Context context, ClientAuthKey authKey, String method) {
        super(context, authKey);
        mMethod = method;
    }

    public UserCenterRpc params(String key, String value) {
        mParams.put(key, value == null ? "" : value);
        return this;
    }

    public UserCenterRpc cookie(String q, String t) {
        mCookie = "Q=" + q + "; T=" + t;
        return this;
    }

    @Override
    public String getMethod() {
        return mMethod;
    }

    @Override
    protected void initParams(Map<String, String> params) {
        params.putAll(mParams);
    }

    @Override
    public String getCookie() {
        return mCookie;
    }
}
