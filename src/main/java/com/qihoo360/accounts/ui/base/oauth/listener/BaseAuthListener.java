package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.socialize.SocializeException;
import com.qihoo.socialize.SocializeListener;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthBindInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * A platform's authorization result, turned into a login on the account server
 * (CommonAccount.oauthLogin with the platform and what parseParams keeps of the result). Where the
 * host asks the user to complete a new account ("socialize_login_set_userinfo" 1, or 2 for a must),
 * the server answers an access token instead, which goes on to the profile pages. A failed or
 * cancelled authorization is reported with the platform's error type. A page for a logged-in
 * account ("qihoo_account_q" and "qihoo_account_t" in its arguments) binds the platform's user to
 * that account instead (CommonAccount.oauthBind).
 */
public abstract class BaseAuthListener implements SocializeListener {
    private final Context mContext;
    private final Bundle mArgs;
    private final AuthLoginListener mLoginListener;

    public BaseAuthListener(Context context, Bundle args, AuthLoginListener loginListener) {
        mContext = context;
        mArgs = args != null ? args : new Bundle();
        mLoginListener = loginListener;
    }

    protected abstract int getErrorType();

    protected abstract Map<String, String> parseParams(Map<String, String> params);

    @Override
    public void onComplete(final String platform, int action, Map<String, String> data) {
        if (mLoginListener == null) {
            return;
        }
        mLoginListener.onAuthComplete(platform, action, data);
        Map<String, String> params = new HashMap<String, String>(parseParams(data));
        params.put("platform", platform);
        if (isBinding()) {
            bind(platform, params);
            return;
        }
        String fields = mArgs.getString("user_info_fields");
        params.put("fields", TextUtils.isEmpty(fields) ? "qid,username,nickname,loginemail,head_pic,mobile" : fields);
        params.put("is_keep_alive", "1");
        final String setUserInfo = mArgs.getString("socialize_login_set_userinfo", "0");
        params.put("set_userinfo", setUserInfo);
        new QucRpc(mContext, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcError(int errorType, int errorCode, String errorMessage, RpcResponseInfo info) {
                mLoginListener.onLoginError(errorType, errorCode, errorMessage);
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                UserJsonInfo user = new UserJsonInfo("user");
                String accessToken = info.getJsonObject().optString("access_token");
                if (!TextUtils.isEmpty(accessToken)) {
                    mLoginListener.onNeedCompleteInfo(accessToken, info.getJsonObject().optString("openid"),
                            "2".equals(setUserInfo), platform, mArgs.getString("socialize_login_set_userinfo_showview", "2"));
                } else if (!user.from(info.getOriginalData()) || TextUtils.isEmpty(user.qid)) {
                    mLoginListener.onLoginError(10002, 20001, null);
                } else if (!user.updateUserCookie(info.getCookies())) {
                    mLoginListener.onLoginError(10002, 20002, null);
                } else {
                    mLoginListener.onLoginSuccess(platform, user.toUserTokenInfo(""));
                }
            }
        }).request("CommonAccount.oauthLogin", params, null);
    }

    /** Binds the platform's user to the logged-in account; one another account holds asks to re-bind. */
    private void bind(final String platform, Map<String, String> params) {
        Map<String, String> qt = new HashMap<String, String>();
        qt.put("Q", mArgs.getString("qihoo_account_q"));
        qt.put("T", mArgs.getString("qihoo_account_t"));
        new QucRpc(mContext, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcError(int errorType, int errorCode, String errorMessage, RpcResponseInfo info) {
                RpcAuthBindInfo bound = info instanceof RpcAuthBindInfo ? (RpcAuthBindInfo) info : null;
                if (bound != null && !TextUtils.isEmpty(bound.getBindPid())) {
                    mLoginListener.onNeedReBind(platform, bound.getNickname(), bound.getMobile(), bound.getBindUid(),
                            bound.getBindPid());
                } else {
                    mLoginListener.onBindError(errorType, errorCode, errorMessage);
                }
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                mLoginListener.onBindSuccess(platform);
            }
        }).request("CommonAccount.oauthBind", params, qt, null, new QucRpc.RpcParserListener() {
            @Override
            public RpcResponseInfo parser(String rpcString) {
                RpcAuthBindInfo info = new RpcAuthBindInfo();
                info.from(rpcString);
                return info;
            }
        });
    }

    /** A page for a logged-in account (its Q and T in the arguments) binds rather than logs in. */
    private boolean isBinding() {
        return !TextUtils.isEmpty(mArgs.getString("qihoo_account_q"));
    }

    @Override
    public void onError(String platform, int action, SocializeException e) {
        if (mLoginListener != null && isBinding()) {
            mLoginListener.onBindError(getErrorType(), e.getErrorCode(), e.getMessage());
        } else if (mLoginListener != null) {
            mLoginListener.onLoginError(getErrorType(), e.getErrorCode(), e.getMessage());
        }
    }

    @Override
    public void onCancel(String platform, int action) {
        if (mLoginListener != null) {
            mLoginListener.onCancel(platform);
        }
    }
}
