/*
 * Turns a completed one-tap auth into an account login. onComplete forwards the raw result to the
 * AuthLoginListener, then sends a UserIntf.login RPC with the token and settings taken from the
 * bundle. It maps the RPC reply to onLoginSuccess or onLoginError. The constructor fixes the
 * avatar size, field list and security type, falling back to defaults when a key is missing or
 * empty.
 */
package com.qihoo.socialize.quick.login;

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

public class QucLoginAuthListener extends BaseAuthListener {
    private String userHeadIconSize = "s";
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    private String loginSecType = "bool";

    private Context context;
    private AuthLoginListener listener;

    /**
     * Each setting comes from the bundle, and a missing or empty value is replaced by the default,
     * since getString gives null for a missing key. Fields try oauth_user_info_fields, then
     * user_info_fields, then the built-in list.
     */
    public QucLoginAuthListener(Context context, Bundle bundle, AuthLoginListener listener) {
        super(context, bundle, listener);

        this.context = context;
        this.listener = listener;

        userHeadIconSize = bundle.getString("user_head_icon_size");

        if (TextUtils.isEmpty(userHeadIconSize)) {
            userHeadIconSize = "s";
        }

        userInfoFields = bundle.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = bundle.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        loginSecType = bundle.getString("user_login_sec_type");
        if (TextUtils.isEmpty(loginSecType)) {
            loginSecType = "bool";
        }
    }

    @Override
    protected int getErrorType() {
        return 1007;
    }

    @Override
    protected Map<String, String> parseParams(Map<String, String> params) {
        return null;
    }

    @Override
    public void onComplete(final String type, int status, Map<String, String> params) {
        // With no listener, nothing is forwarded and no RPC is sent.
        if (listener == null) {
            return;
        }

        listener.onAuthComplete(type, status, params);

        QucRpc qucRpc = new QucRpc(context, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcError(int mappedErrorCode, int errorCode, String errMsg, RpcResponseInfo responseInfo) {
                listener.onLoginError(mappedErrorCode, errorCode, errMsg);
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo responseInfo) {
                String rpcResult = responseInfo.getOriginalData();

                UserJsonInfo userInfo = new UserJsonInfo("user");
                // Checks run in order and stop at the first failure: an unparsable reply, a
                // non-zero errno (passed through with its message), an empty qid, then a failed
                // cookie update. Only a reply that passes all four yields success.
                if (!userInfo.from(rpcResult)) {
                    listener.onLoginError(10002,
                            20001, null);
                    return;
                }

                if (userInfo.errno != 0) {
                    listener.onLoginError(10000,
                            userInfo.errno, userInfo.errmsg);
                    return;
                }

                if (TextUtils.isEmpty(userInfo.qid)) {
                    listener.onLoginError(10002,
                            20001, null);
                    return;
                }

                if (!userInfo.updateUserCookie(responseInfo.getCookies())) {
                    listener.onLoginError(10002,
                            20002, null);
                    return;
                }

                listener.onLoginSuccess(type,
                        userInfo.toUserTokenInfo(""));
            }
        });

        Map<String, String> rpcParams = new HashMap<String, String>();
        rpcParams.put("head_type", userHeadIconSize);
        rpcParams.put("fields", userInfoFields);
        // The token comes from the auth params map, such as the one CMLoginAuthenticator builds
        // from every key of the SDK result; if there is no "token" key, null is put here.
        rpcParams.put("cmtoken", params.get("token"));
        rpcParams.put("sec_type", loginSecType);
        rpcParams.put("is_keep_alive", "1");

        qucRpc.request("UserIntf.login", rpcParams, null, CoreConstant.ResponseDataType.RESPONSE_STRING);
    }
}
