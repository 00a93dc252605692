/*
 * Sends one update request for QR-code login details to the account server and reports the outcome
 * only through the listener given at construction. request checks its arguments and the network
 * synchronously, then builds a UserCenterRpc carrying a cookie and four form parameters and posts
 * it on an AsyncStringPostRequestWrapper, whose dataArrival or exceptionCaught callback delivers
 * the result. requestByAccount and requestByQid are shortcuts that fill the identifier they lack
 * with an empty string.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.ICommonListener;
import com.qihoo360.accounts.api.auth.p.ApiMethodConstant;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

/**
 * 更新扫码登陆的信息
 */
public class UpLoginQRCodeInfo {
    private static final String TAG = "ACCOUNT.QRLogin";
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final ICommonListener mListener;

    private final String PARAMS_QID_KEY = "qid";
    private final String PARAMS_ACCOUNT_KEY = "account";
    private final String PARAMS_CODE_KEY = "code";
    private final String PARAMS_METHOD_KEY = "method";

    public UpLoginQRCodeInfo(Context context, ClientAuthKey authKey, ICommonListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    /**
     * Results come only through mListener, never a return value; the first error code groups the
     * failure: 10002 for bad arguments, 10001 for no network or a transport exception, 10000 for a
     * reply that fails to parse or carries a nonzero errno.
     */
    public final void request(String cookieKey, String cookieValue, String qid, String account, String code) {
        // Only null is rejected; empty strings pass, which is what lets the two shortcut methods
        // send "" for the identifier they do not have.
        if (cookieKey == null || cookieValue == null || qid == null || account == null || code == null) {
            mListener.onError(10002, 20015, "无效的参数");
            return;
        }
        //网络检测
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            mListener.onError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, ApiMethodConstant.UP_LOGIN_QRCODE_INFO);

        rpc.cookie(cookieKey, cookieValue);
        rpc.params(PARAMS_QID_KEY, qid);
        rpc.params(PARAMS_ACCOUNT_KEY, account);
        rpc.params(PARAMS_CODE_KEY, code);
        rpc.params(PARAMS_METHOD_KEY, "CommonAccount. upLoginQrcodeInfo");

        new AsyncStringPostRequestWrapper(mContext, rpc) {
            @Override
            protected void dataArrival(String result) {
                //rpc生成，需要自己解析
                RpcResponseInfo rpcResponse = new RpcResponseInfo(CoreConstant.ResponseDataType.RESPONSE_STRING);
                // Cookies that came back with the reply are attached before parsing, so the
                // listener receives them together with the parsed result.
                rpcResponse.setCookies(getCookie());
                // Success needs both a reply that from() accepts and errno 0; on either failure
                // errno and errmsg are passed to onError as they stand.
                if (rpcResponse.from(result) && rpcResponse.errno == 0) {
                    mListener.onSuccess(rpcResponse);
                } else {
                    mListener.onError(10000, rpcResponse.errno, rpcResponse.errmsg);
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                // 20107 is the fallback code for exceptions other than HttpRequestException, which
                // carries its own code.
                int errCode = 20107;
                if (e instanceof HttpRequestException) {
                    errCode = ((HttpRequestException) e).getErrorCode();
                }
                mListener.onError(10001, errCode, e.getMessage());
            }
        }.execute();
    }

    public final void requestByAccount(String cookieKey, String cookieValue, String account, String code) {
        // Sends qid as "" so the null check in request still passes; requestByQid does the same
        // with account.
        request(cookieKey, cookieValue, "", account, code);
    }

    public final void requestByQid(String cookieKey, String cookieValue, String qid, String code) {
        request(cookieKey, cookieValue, qid, "", code);
    }
}
