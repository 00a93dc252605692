/*
 * The e-mail registration page: the presenter reads the address, new password, code, captcha,
 * agreement box and an int colour. It sets callbacks for registering, sending the code and
 * switching to mobile registration, then shows a captcha and a 120-second countdown.
 */
package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

public interface IEmailRegisterView {
    String getCaptcha();

    String getEmail();

    String getNewPassword();

    int getRegisterAccountColor();

    String getSmsCode();

    boolean isProtocolChecked();

    void setMobileRegisterAction(UserActionCallback callback);

    void setRegisterAction(UserActionCallback callback);

    void setSendSmsListener(UserActionCallback callback);

    void showCaptcha(Bitmap bitmap, UserActionCallback listener);

    void showSendSmsCountDown120s();
}
