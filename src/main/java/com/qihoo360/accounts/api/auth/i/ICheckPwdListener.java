/*
 * Receives a password check's result: plain success, or an error's type, code and message.
 */
package com.qihoo360.accounts.api.auth.i;

public interface ICheckPwdListener {
    void onSuccess();

    void onError(int errorType, int errorCode, String errorMessage);
}
