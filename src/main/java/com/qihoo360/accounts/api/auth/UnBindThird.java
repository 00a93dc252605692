/*
 * Asks the server to unbind a third-party account from the logged-in user through
 * UserInfo.unbindThird, sending the session cookie with the bindapp and bindUid parameters. check
 * validates its arguments and the network on the calling thread and reports failures through
 * onError before anything is sent. It then posts asynchronously and reports the parsed reply or
 * the exception through the listener.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.i.ICommonListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

public class UnBindThird {
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final ICommonListener mListener;

    private final String PARAMS_BIND_APP_KEY = "bindapp";
    private final String PARAMS_BIND_UID_KEY = "bindUid";

    public UnBindThird(final Context context, final ClientAuthKey authKey,
                   final ICommonListener listener) {
        this.mContext = context;
        this.mAuthKey = authKey;
        this.mListener = listener;
    }

    /**
     * All four arguments must be non-null; a null one yields onError(10002, 20015) on the calling
     * thread.
     */
    public void check(final String cookieName, final String cookieValue, final String app,
                      final String uid) {
        if (cookieName == null || cookieValue == null || app == null || uid == null) {
            mListener.onError(10002, 20015, "无效的参数");
            return;
        }
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            mListener.onError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }
        final UserCenterRpc apiCall = new UserCenterRpc(mContext, mAuthKey, "UserInfo.unbindThird").cookie(
                cookieName, cookieValue).params(PARAMS_BIND_APP_KEY, app).params(PARAMS_BIND_UID_KEY, uid);
        new AsyncStringPostRequestWrapper(mContext, apiCall) {

            @Override
            protected void dataArrival(final String data) {
                final RpcResponseInfo rpcInfo = new RpcResponseInfo();
                if (rpcInfo.from(data)) {
                    if (rpcInfo.errno == 0) {
                        if (mListener != null)
                            mListener.onSuccess(rpcInfo);

                    } else if (mListener != null) {
                        mListener.onError(10000,
                                rpcInfo.errno,
                                rpcInfo.errmsg);
                    }
                } else {
                    if (mListener != null) {
                        // A reply that does not parse is reported as 10002/20001 with an empty
                        // message string.
                        mListener.onError(10002,
                                20001, "");
                    }
                }
            }

            @Override
            public void exceptionCaught(final Exception e) {
                // An HttpRequestException supplies its own error code; any other exception is
                // reported as 20107 under category 10001.
                int errCode = 20107;
                if (e instanceof HttpRequestException) {
                    final HttpRequestException httpEx = (HttpRequestException) e;
                    errCode = httpEx.getErrorCode();
                }
                mListener.onError(10001,
                        errCode,
                        e.getMessage());
            }
        }.execute();
    }
}
