/*
 * Password change by e-mail: the presenter reads the current address, the code sent to it, the new
 * password and the captcha. isBindEmail returns a boxed Boolean. The page takes the address to
 * show, a back-button click listener, and the send and reset callbacks, and it shows a captcha and
 * the countdown.
 */
package com.qihoo360.accounts.ui.base.v;

import android.view.View;
import android.graphics.Bitmap;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

public interface IModifyPwdEmailView {
    String getCaptcha();

    String getCurrentEmail();

    String getEmailSmsCode();

    String getNewPassword();

    Boolean isBindEmail();

    boolean isCaptchaVisiable();

    void setEmail(String email);

    void setOnTitleBarBackClickListener(View.OnClickListener listener);

    void setResetPasswordListener(UserActionCallback callback);

    void setSendEmailSmsListener(UserActionCallback callback);

    void showCaptcha(Bitmap bitmap, UserActionCallback reCaptchaAction);

    void showSendSmsCountDown120s();
}
