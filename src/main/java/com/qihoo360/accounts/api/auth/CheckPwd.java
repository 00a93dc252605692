/*
 * check loads the RSA public key, encrypts the password with it, and sends it with the account to
 * CommonAccount.checkWeakPwd through QucRpc. QucRpc's outcome goes straight to the listener:
 * success with no data, or an error with its type, code and message.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.i.ICheckPwdListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRsaManager;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.base.utils.RSAUtil;

import java.util.HashMap;
import java.util.Map;

/** Asks the server whether a new password is too weak (CommonAccount.checkWeakPwd), sent encrypted as ModifyPwdPresenter sends it. */
public class CheckPwd {
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final ICheckPwdListener mListener;

    public CheckPwd(Context context, ClientAuthKey authKey, ICheckPwdListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    public void check(String account, String password) {
        UserCenterRsaManager rsaManager = new UserCenterRsaManager();
        // initPubKey runs before getRsaPubKey reads the key; a new manager on every call means the
        // key is loaded on each check.
        rsaManager.initPubKey(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        // Only the password is encrypted; the account is sent as plain text.
        params.put("pwd", RSAUtil.encryptByPublic(password, rsaManager.getRsaPubKey()));
        new QucRpc(mContext, mAuthKey, new IQucRpcListener() {
            @Override
            public void onRpcError(int errorType, int errorCode, String errorMessage, RpcResponseInfo info) {
                // Type and code pass through unchanged, such as type 10001 with code 20100 when
                // there is no network; the RpcResponseInfo is dropped.
                mListener.onError(errorType, errorCode, errorMessage);
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                // errno 0 is QucRpc's only success, so an answer with any other errno arrives
                // through onError instead.
                mListener.onSuccess();
            }
        }).request("CommonAccount.checkWeakPwd", params, null);
    }
}
