/*
 * Receives an SMS code request's outcome: the answer with its vt token, a captcha prompt, a
 * rejected captcha, or an error.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;

public interface ISendSmsCodeListener {
    void onSmsCodeError(int errorType, int errorCode, String errorMessage);

    void onSmsCodeNeedCaptcha();

    void onSmsCodeSuccess(DownSmsResultInfo info);

    void onSmsCodeWrongCaptcha();
}
