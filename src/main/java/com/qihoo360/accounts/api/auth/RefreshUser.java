/*
 * refresh asks CommonAccount.getUserInfo for six user fields, sending Q and T as cookies and
 * requiring a "user" part in the answer. On success the answer is read as a UserJsonInfo, given
 * the same Q/T map, and turned into a token for the account passed in. Error code 5001 goes to
 * onInvalidQT; every other error goes to onRefreshError.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;

import java.util.HashMap;
import java.util.Map;

/** Reads the logged-in user anew (CommonAccount.getUserInfo) with its Q and T cookies. */
public class RefreshUser {
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final IRefreshListener mListener;

    public RefreshUser(Context context, ClientAuthKey authKey, IRefreshListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    public void refresh(final String account, String q, String t) {
        // The same map is sent as the request's cookies and, after success, passed to
        // updateUserCookie.
        final Map<String, String> qt = new HashMap<String, String>();
        qt.put("Q", q);
        qt.put("T", t);
        Map<String, String> params = new HashMap<String, String>();
        params.put("fields", "qid,username,nickname,loginemail,head_pic,mobile");
        new QucRpc(mContext, mAuthKey, new IQucRpcListener() {
            @Override
            public void onRpcError(int errorType, int errorCode, String errorMessage, RpcResponseInfo info) {
                // errorCode carries either a server errno or a transport code, so 5001 is routed
                // to onInvalidQT whichever kind it is.
                if (errorCode == 5001) {
                    mListener.onInvalidQT(errorType, errorCode, errorMessage);
                } else {
                    mListener.onRefreshError(errorType, errorCode, errorMessage);
                }
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                UserJsonInfo user = new UserJsonInfo("user");
                // Parses the full original answer text, not info.getString; UserJsonInfo was given
                // the "user" key itself.
                user.from(info.getOriginalData());
                user.updateUserCookie(qt);
                mListener.onRefreshSuccess(user.toUserTokenInfo(account));
            }
        }).request("CommonAccount.getUserInfo", params, qt, null, null, "user");
    }
}
