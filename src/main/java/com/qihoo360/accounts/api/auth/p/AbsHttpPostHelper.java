/*
 * Base IHttpPostHelper that gets encryption, decryption and the endpoint URI from a
 * BasicParamsTools built from the auth key; subclasses add their own parameters by overriding
 * initParams and may override getCookie or getUri.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * cookie 为空，子类可复写
 * uri 子类可复写
 */
public abstract class AbsHttpPostHelper implements IHttpPostHelper {

    protected final Context mContext;
    protected final ClientAuthKey mAuthKey;
    protected final BasicParamsTools mParamsTools;

    public AbsHttpPostHelper(Context context, ClientAuthKey authKey) {
        mContext = context;
        mAuthKey = authKey;
        mParamsTools = new BasicParamsTools(authKey);
    }

    @Override
    public String deCryptResult(String result) {
        return mParamsTools.deCryptResult(mContext, result);
    }

    @Override
    public String getCookie() {
        return null;
    }

    @Override
    public Map<String, String> getCryptedParams() {
        // A new map on every call: subclass parameters from initParams go in first, then
        // buildCommonParams adds the shared ones for getMethod(), and only then is the whole map
        // encrypted.
        final HashMap<String, String> params = new HashMap<String, String>();
        initParams(params);
        mParamsTools.buildCommonParams(mContext, getMethod(), params);
        return mParamsTools.getCryptedParams(params);
    }

    protected void initParams(Map<String, String> params) {

    }

    @Override
    public URI getUri() {
        try {
            // Any exception while building the URI is swallowed and returned as null, so callers
            // must cope with a null URI.
            return mParamsTools.buildUri();
        } catch (Exception e) {
            return null;
        }
    }

}
