/*
 * Password reset by e-mail: the presenter reads the address, the code sent to it, the new password
 * and the captcha, and sets the send and reset callbacks. It shows a captcha and a 120-second
 * countdown.
 */
package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

public interface IFindPwdOtherView {
    String getCaptcha();

    String getEmail();

    String getEmailSmsCode();

    String getNewPassword();

    boolean isCaptchaVisiable();

    void setResetPasswordListener(UserActionCallback callback);

    void setSendEmailSmsListener(UserActionCallback callback);

    void showCaptcha(Bitmap bitmap, UserActionCallback listener);

    void showSendSmsCountDown120s();
}
