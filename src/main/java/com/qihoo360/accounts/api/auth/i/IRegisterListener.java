/*
 * Receives a registration's outcome: the new user's tokens, or a prompt to show a captcha. A
 * rejected captcha and any other error each carry type, code and message.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

public interface IRegisterListener {
    void onRegError(int errorType, int errorCode, String errorMessage);

    void onRegNeedCaptcha();

    void onRegSuccess(UserTokenInfo info);

    void onRegWrongCaptcha(int errorType, int errorCode, String errorMessage);
}
