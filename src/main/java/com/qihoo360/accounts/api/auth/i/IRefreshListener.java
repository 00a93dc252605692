/*
 * Receives a token refresh's result. onInvalidQT is overloaded: one form carries type and code
 * with the message, the other only the message.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

public interface IRefreshListener {
    void onRefreshError(int errorType, int errorCode, String errorMessage);

    void onRefreshSuccess(UserTokenInfo info);

    void onInvalidQT(int errorType, int errorCode, String errorMessage);

    void onInvalidQT(String errorMessage);
}
