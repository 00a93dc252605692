/*
 * Receives the result of confirming a scanned QR code. Failures are split by cause: the code
 * expired, it was already used, the user is not logged in, user info is lacking, or anything else.
 * Each failure carries type, code and message.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

public interface IScanQRCodeOKListener {
    void onSuccess(RpcResponseInfo info);

    void onErrorQRExpire(int errorType, int errorCode, String errorMessage);

    void onErrorQRUsed(int errorType, int errorCode, String errorMessage);

    void onErrorNotLogin(int errorType, int errorCode, String errorMessage);

    void onErrorLackUserInfo(int errorType, int errorCode, String errorMessage);

    void onOthersError(int errorType, int errorCode, String errorMessage);
}
