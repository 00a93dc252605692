/*
 * Turns a completed quick-login authorization into an account login. When onComplete gets the
 * token map, it passes it to the login listener as onAuthComplete. It then calls the
 * UserIntf.login RPC with the token and with options read from the argument bundle. The reply is
 * parsed as user JSON and checked step by step. Each failed check reports onLoginError with its
 * own code pair, and only a reply with errno 0, a qid and stored cookies reaches onLoginSuccess.
 */
package com.qihoo.socialize.quick.res;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.oauth.listener.BaseAuthListener;

import java.util.HashMap;
import java.util.Map;

public class CuAuthListener extends BaseAuthListener {
    private Context context;
    /**
     * The constructor overwrites these three defaults from the bundle and falls back to the same
     * values when a key is empty.
     */
    private String headIconSize = "s";
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    private String loginSecType = "bool";
    private AuthLoginListener loginListener;

    public CuAuthListener(Context context, Bundle argsBundle, AuthLoginListener listener) {
        super(context, argsBundle, listener);
        this.context = context;
        this.loginListener = listener;
        // argsBundle must be non-null; TextUtils.isEmpty treats a missing key (null) and "" alike.
        headIconSize = argsBundle.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        // Lookup order is oauth_user_info_fields, then user_info_fields, then the built-in list.
        // For example, a bundle with only user_info_fields "qid,mobile" sends fields=qid,mobile.
        userInfoFields = argsBundle.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = argsBundle.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        loginSecType = argsBundle.getString("user_login_sec_type");
        if (TextUtils.isEmpty(loginSecType)) {
            loginSecType = "bool";
        }
    }

    @Override
    protected int getErrorType() {
        return 1008;
    }

    @Override
    protected Map<String, String> parseParams(Map<String, String> dataMap) {
        return null;
    }

    @Override
    public void onComplete(final String platformName, int act, Map<String, String> dataMap) {
        // With no listener, neither the callback nor the RPC happens.
        if (loginListener == null) {
            return;
        }
        loginListener.onAuthComplete(platformName, act, dataMap);
        QucRpc rpc = new QucRpc(context, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcError(int errno, int rpcErrno, String rpcErrmsg, RpcResponseInfo jsonInfo) {
                // Transport and RPC error codes are passed through unchanged.
                loginListener.onLoginError(errno, rpcErrno, rpcErrmsg);
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo jsonInfo) {
                String content = jsonInfo.getOriginalData();

                UserJsonInfo userJsonInfo = new UserJsonInfo("user");
                // A body that does not parse as user JSON is reported as 10002/20001.
                if (!userJsonInfo.from(content)) {
                    loginListener.onLoginError(10002, 20001, null);
                    return;
                }
                if (userJsonInfo.errno != 0) {
                    loginListener.onLoginError(10000, userJsonInfo.errno, userJsonInfo.errmsg);
                    return;
                }
                // A reply without a qid gets the same 10002/20001 pair as a parse failure.
                if (TextUtils.isEmpty(userJsonInfo.qid)) {
                    loginListener.onLoginError(10002, 20001, null);
                    return;
                }
                // The response cookies must be stored on the user info, or the login fails with
                // 10002/20002.
                if (!userJsonInfo.updateUserCookie(jsonInfo.getCookies())) {
                    loginListener.onLoginError(10002, 20002, null);
                    return;
                }

                String tokenExt = "";
                loginListener.onLoginSuccess(platformName, userJsonInfo.toUserTokenInfo(tokenExt));
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("head_type", headIconSize);
        params.put("fields", userInfoFields);
        // The map comes from CuLoginAuthenticator, which copies only accessToken; if that key is
        // absent, null is stored, because HashMap accepts null values.
        params.put("cuAccessToken", dataMap.get("accessToken"));
        params.put("sec_type", loginSecType);
        params.put("is_keep_alive", "1");
        // The response is requested as a raw string, which onRpcSuccess reads back through
        // getOriginalData.
        rpc.request("UserIntf.login", params, null, CoreConstant.ResponseDataType.RESPONSE_STRING);
    }
}
