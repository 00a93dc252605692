/*
 * Confirms a QR-code login on the server for a logged-in session: request sends the cookie, a qid
 * and a code to CommonAccount.scanQrcodeOK. Argument and network checks fail fast through
 * onOthersError before anything is sent. After that, the asynchronous POST wrapper calls either
 * dataArrival or exceptionCaught. Four known errno values map to their own listener callbacks, and
 * everything else, including replies that do not parse, falls through to onOthersError.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IScanQRCodeOKListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

public class ScanQRCodeOK {
    private static final String TAG = "ACCOUNT.ScanQRCodeOK";
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final IScanQRCodeOKListener mListener;
    /**
     * Server errno values that dataArrival routes to dedicated listener callbacks; any other
     * nonzero errno goes to onOthersError.
     */
    private final int ERROR_QR_EXPIRE = 1020202;
    private final int ERROR_QR_USED = 1020203;
    private final int ERROR_NOT_LOGIN = 1042;
    private final int ERROR_LACK_USER_INFO = 1020205;

    // 调用扫码登录授权的请求参数 qid 和 code
    private final String PARAMS_QID_KEY = "qid";
    private final String PARAMS_CODE_KEY = "code";

    public ScanQRCodeOK(final Context context, final ClientAuthKey authKey,
                        final IScanQRCodeOKListener listener) {
        this.mContext = context;
        this.mAuthKey = authKey;
        this.mListener = listener;
    }

    /**
     * openPlatformCommon is sent as the "code" parameter; all four arguments must be non-null or
     * the request is rejected with 10002/20015.
     */
    public final void request(final String cookieName, final String cookieValue, final String qid, final String openPlatformCommon) {
        if (cookieName == null || cookieValue == null || qid == null || openPlatformCommon == null) {
            mListener.onOthersError(10002, 20015, "无效的参数");
            return;
        }

        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            mListener.onOthersError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }

        final UserCenterRpc apiCall = new UserCenterRpc(mContext, mAuthKey, "CommonAccount.scanQrcodeOK")
                .cookie(cookieName, cookieValue).params(PARAMS_QID_KEY, qid).params(PARAMS_CODE_KEY, openPlatformCommon);


        new AsyncStringPostRequestWrapper(mContext, apiCall) {

            @Override
            protected void dataArrival(final String data) {
                final RpcResponseInfo rpcInfo = new RpcResponseInfo(CoreConstant.ResponseDataType.RESPONSE_STRING);
                // With no listener, the reply is dropped without being inspected.
                if (mListener == null) {
                    return;
                }
                if (rpcInfo.from(data)) {
                    if (rpcInfo.errno == 0) {
                        mListener.onSuccess(rpcInfo);
                        return;
                    } else if (rpcInfo.errno == ERROR_QR_EXPIRE) {
                        mListener.onErrorQRExpire(10000, rpcInfo.errno, rpcInfo.errmsg);
                        return;
                    } else if (rpcInfo.errno == ERROR_QR_USED) {
                        mListener.onErrorQRUsed(10000, rpcInfo.errno, rpcInfo.errmsg);
                        return;
                    } else if (rpcInfo.errno == ERROR_NOT_LOGIN) {
                        mListener.onErrorNotLogin(10000, rpcInfo.errno, rpcInfo.errmsg);
                        return;
                    } else if (rpcInfo.errno == ERROR_LACK_USER_INFO) {
                        mListener.onErrorLackUserInfo(10000, rpcInfo.errno, rpcInfo.errmsg);
                        return;
                    }

                }
                // Reached when parsing fails, or when errno is nonzero and matches none of the
                // four codes above.
                mListener.onOthersError(10000, rpcInfo.errno, rpcInfo.errmsg);
            }

            @Override
            public void exceptionCaught(final Exception e) {
                int errCode = 20107;
                if (e instanceof HttpRequestException) {
                    final HttpRequestException httpEx = (HttpRequestException) e;
                    errCode = httpEx.getErrorCode();
                }
                // Transport failures use category 10001, the same category the no-network check
                // uses before sending.
                mListener.onOthersError(10001, errCode, e.getMessage());
            }
        }.execute();

    }

}
