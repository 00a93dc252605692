/*
 * Receives a server call's result; an error also passes the parsed answer, so its fields and
 * cookies stay readable.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

public interface IQucRpcListener {
    void onRpcError(int errorType, int errorCode, String errorMessage, RpcResponseInfo info);

    void onRpcSuccess(RpcResponseInfo info);
}
