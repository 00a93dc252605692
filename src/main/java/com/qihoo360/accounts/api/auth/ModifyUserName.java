/*
 * Asks the user-center service to change the account's user name for the session identified by a
 * cookie, and reports the result through the listener given at construction. request checks its
 * arguments and the network on the calling thread. It then builds a UserCenterRpc and hands it to
 * an asynchronous POST wrapper, whose callbacks turn the parsed reply or the exception into
 * onSuccess or onError.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.ICommonListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

public class ModifyUserName {
    private static final String TAG = "ACCOUNT.modifyUserName";
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final ICommonListener mListener;

    private final String PARAMS_USERNAME_KEY = "username";

    public ModifyUserName(final Context context, final ClientAuthKey authKey,
                      final ICommonListener listener) {
        this.mContext = context;
        this.mAuthKey = authKey;
        this.mListener = listener;
    }

    /**
     * Each early exit calls onError at once on the caller's thread and returns without sending
     * anything; otherwise the result arrives later through the wrapper callbacks.
     */
    public final void request(final String cookieName, final String cookieValue, final String userName) {
        if (cookieName == null || cookieValue == null || userName == null) {
            mListener.onError(10002, 20015, "无效的参数");
            return;
        }
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            mListener.onError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }
        final UserCenterRpc apiCall = new UserCenterRpc(mContext, mAuthKey, "UserIntf.modifyUserName")
                .cookie(cookieName, cookieValue).params(PARAMS_USERNAME_KEY, userName);
        new AsyncStringPostRequestWrapper(mContext, apiCall) {

            @Override
            protected void dataArrival(final String data) {
                final RpcResponseInfo rpcInfo = new RpcResponseInfo(CoreConstant.ResponseDataType.RESPONSE_STRING);
                // Cookies from the HTTP response are attached to the parsed result before it is
                // inspected, so the listener receives them with a successful reply.
                rpcInfo.setCookies(getCookie());
                if (rpcInfo.from(data)) {
                    if (rpcInfo.errno == 0) {
                        mListener.onSuccess(rpcInfo);
                        return;
                    }
                }

                // Reached both when the reply parses with a nonzero errno and when it does not
                // parse; the code and message passed are whatever rpcInfo holds after from(data).
                mListener.onError(10000, rpcInfo.errno, rpcInfo.errmsg);
            }

            @Override
            public void exceptionCaught(final Exception e) {
                // 20107 is the fallback code for any exception that is not an
                // HttpRequestException; an HttpRequestException supplies its own code instead.
                int errCode = 20107;
                if (e instanceof HttpRequestException) {
                    final HttpRequestException httpEx = (HttpRequestException) e;
                    errCode = httpEx.getErrorCode();
                }
                mListener.onError(10001, errCode, e.getMessage());
            }
        }.execute();
    }
}
