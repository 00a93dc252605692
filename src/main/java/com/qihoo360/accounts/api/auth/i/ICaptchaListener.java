/*
 * Receives the outcome of a captcha fetch: an error code, or the picture with its id.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.CaptchaData;

public interface ICaptchaListener {
    void onCaptchaError(int error);

    void onCaptchaSuccess(CaptchaData captcha);
}
