package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/** An SMS login for a number the host gives: captcha when asked, and the code. */
public interface ISmsPhoneVerifyView {
    void fillSmsCode(String smsCode);

    String getCaptcha();

    String getSmsCode();

    boolean isProtocolChecked();

    void setLoginListener(UserActionCallback callback);

    void setPhoneNumber(String phoneNumber);

    void setSendSmsListener(UserActionCallback callback);

    void showCaptcha(Bitmap bitmap, UserActionCallback reCaptchaCallback);

    void showSendSmsCountDown120s();
}
