/*
 * Sends one logout request per call and reports through ILogoutListener: onStart first, then
 * onSuccess or onError from the async request's callbacks. A server answer that is not a success
 * and a request exception both go through error, where isForceLogout picks between success and
 * error.
 */
package com.qihoo360.accounts.ui.base;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;

/**
 * Logs an account out on the account server (UserIntf.logout, with its Q and T cookies). A forced
 * logout counts as done even when the server refuses or cannot be reached.
 */
public class LogoutManager {
    private final Context mContext;
    private final ILogoutListener mListener;

    public LogoutManager(Context context, ILogoutListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void logout(QihooAccount account) {
        mListener.onStart();
        UserCenterRpc rpc = new UserCenterRpc(mContext, ClientAuthKey.getInstance(), "UserIntf.logout");
        rpc.cookie(account.mQ, account.mT);
        // The account's Q and T cookies go with the request.
        new AsyncStringPostRequestWrapper(mContext, rpc) {
            @Override
            protected void dataArrival(String data) {
                RpcResponseInfo info = new RpcResponseInfo();
                // Success needs a reply that parses and errno 0; anything else is type 10000 with
                // the server's errno and message.
                if (info.from(data) && info.errno == 0) {
                    mListener.onSuccess();
                } else {
                    error(10000, info.errno, info.errmsg, info);
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                // An HttpRequestException supplies its own code and any other exception is
                // reported as 20107; type 10001 separates these from server replies (10000).
                error(10001, e instanceof HttpRequestException ? ((HttpRequestException) e).getErrorCode() : 20107,
                        e.getMessage(), null);
            }
        }.execute();
    }

    private void error(int type, int code, String message, RpcResponseInfo info) {
        // On a forced logout the listener only sees onSuccess and never the error details.
        if (mListener.isForceLogout()) {
            mListener.onSuccess();
        } else {
            mListener.onError(type, code, message, info);
        }
    }

    public interface ILogoutListener {
        boolean isForceLogout();

        void onError(int errorType, int errorCode, String errorMessage, RpcResponseInfo info);

        void onStart();

        void onSuccess();
    }
}
