package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Calls one account server method by name with its parameters and, for a logged-in user, the Q and
 * T cookies; errno 0 is a success, any other a server error (type 10000).
 */
public class QucRpc {
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final IQucRpcListener mListener;

    /** Reads an answer into the caller's own kind of RpcResponseInfo. */
    public interface RpcParserListener {
        RpcResponseInfo parser(String rpcString);
    }

    public QucRpc(Context context, ClientAuthKey authKey, IQucRpcListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookie) {
        request(method, params, cookie, null, (RpcParserListener) null, null);
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookie,
                        Map<String, String> header, RpcParserListener parser) {
        request(method, params, cookie, header, parser, null);
    }

    /** An answer read as it comes (type), without a parser of the caller's. */
    public void request(String method, Map<String, String> params, Map<String, String> cookie,
                        CoreConstant.ResponseDataType type) {
        request(method, params, cookie, null, (RpcParserListener) null, null);
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookie,
                        Map<String, String> header, CoreConstant.ResponseDataType type) {
        request(method, params, cookie, header, (RpcParserListener) null, null);
    }

    /**
     * An answer read as it comes (type); getString gives its part under resDataKey. The key is a
     * varargs parameter only so that callers passing a null parser to the overload below stay unambiguous.
     */
    public void request(String method, Map<String, String> params, Map<String, String> cookie,
                        Map<String, String> header, CoreConstant.ResponseDataType type, String... resDataKey) {
        request(method, params, cookie, header, (RpcParserListener) null, resDataKey.length > 0 ? resDataKey[0] : null);
    }

    /** resDataKey: the part of a success answer the caller reads; a success without it is an error. */
    public void request(String method, Map<String, String> params, Map<String, String> cookie,
                        Map<String, String> header, final RpcParserListener parser, final String resDataKey) {
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            mListener.onRpcError(10001, 20100, null, null);
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, method);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                rpc.params(param.getKey(), param.getValue());
            }
        }
        if (cookie != null) {
            rpc.cookie(cookie.get("Q"), cookie.get("T"));
        }
        new AsyncStringPostRequestWrapper(mContext, rpc) {
            @Override
            protected void dataArrival(String data) {
                RpcResponseInfo info = parser != null ? parser.parser(data) : new RpcResponseInfo();
                if (info == null || parser == null && !info.from(data) || info.getJsonObject() == null) {
                    mListener.onRpcError(10002, 20001, null, info);
                    return;
                }
                info.setCookies(getCookie());
                JSONObject json = info.getJsonObject();
                if (info.errno != 0) {
                    mListener.onRpcError(10000, info.errno, info.errmsg, info);
                } else if (resDataKey != null && !json.has(resDataKey)) {
                    mListener.onRpcError(10002, 20001, null, info);
                } else {
                    if (resDataKey != null) {
                        info.setString(json.optString(resDataKey));
                    }
                    mListener.onRpcSuccess(info);
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                mListener.onRpcError(10001, e instanceof HttpRequestException
                        ? ((HttpRequestException) e).getErrorCode() : 20107, e.getMessage(), null);
            }
        }.execute();
    }
}
