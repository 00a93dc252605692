/*
 * Turns a finished one-tap auth into an account login. The constructor reads the head icon size,
 * user fields and security type from the bundle, with defaults. `onComplete` forwards the raw
 * result, then posts `UserIntf.login` through `QucRpc` with the auth map's `accessCode` and
 * `gwAuth`. The response is parsed, checked step by step and reported as either a token or an
 * error code pair.
 */
package com.qihoo.socialize.quick.ct;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.oauth.listener.BaseAuthListener;

import java.util.HashMap;
import java.util.Map;

public class CtLoginAuthListener extends BaseAuthListener {
    /**
     * These initial values are always replaced in the constructor, either by bundle values or by
     * the same defaults.
     */
    private String headIconSize = "s";
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    private String secType = "bool";
    private Context context;
    private AuthLoginListener listener;

    /**
     * `bundle` must be non-null. User fields fall back in order: `oauth_user_info_fields`, then
     * `user_info_fields`, then the built-in list. For example, a bundle holding only
     * `user_info_fields` = "qid,mobile" yields "qid,mobile".
     */
    public CtLoginAuthListener(Context context, Bundle bundle, AuthLoginListener listener) {
        super(context, bundle, listener);
        this.context=context;
        this.listener=listener;

        headIconSize = bundle.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        userInfoFields = bundle.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = bundle.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        secType = bundle.getString("user_login_sec_type");
        if (TextUtils.isEmpty(secType)) {
            secType = "bool";
        }
    }
    @Override
    protected int getErrorType() {

        // A fixed error type that this listener reports to the base class.
        return 1008;
    }

    @Override
    protected Map<String, String> parseParams(Map<String, String> stringStringMap) {
        return null;
    }
    @Override
    public void onComplete(final String platform, int errType, Map<String, String> map) {
        if (listener == null) {
            return;
        }
        listener.onAuthComplete(platform, errType, map);
        QucRpc qucRpc = new QucRpc(context, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcError(int stage, int errno, String errorinfo, RpcResponseInfo rspInfo) {
                listener.onLoginError(stage, errno, errorinfo);
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo respInfo) {
                String data = respInfo.getOriginalData();

                UserJsonInfo info = new UserJsonInfo("user");
                boolean ret = info.from(data);
                if (!ret) {
                    listener.onLoginError(10002, 20001, null);
                    return;
                }
                // errno error
                if (info.errno != 0) {
                    listener.onLoginError(10000, info.errno, info.errmsg);
                    return;
                }
                // qid null
                if (TextUtils.isEmpty(info.qid)) {
                    listener.onLoginError(10002, 20001, null);
                    return;
                }
                if (!info.updateUserCookie(respInfo.getCookies())) {
                    listener.onLoginError(10002, 20002,
                            null);
                    return;
                }
                String appkey = "";
                UserTokenInfo userTokenInfo = info.toUserTokenInfo(appkey);
                listener.onLoginSuccess(platform, userTokenInfo);
            }
        });
        final Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("head_type", headIconSize);
        postParams.put("fields", userInfoFields);
        postParams.put("cttoken", map.get("accessCode"));
        postParams.put("gwAuth", map.get("gwAuth"));
        postParams.put("sec_type", secType);
        postParams.put("is_keep_alive", "1");

        // The response is requested as a raw string so `onRpcSuccess` can read it back through
        // `getOriginalData`.
        qucRpc.request("UserIntf.login", postParams, null, CoreConstant.ResponseDataType.RESPONSE_STRING);
    }
}
