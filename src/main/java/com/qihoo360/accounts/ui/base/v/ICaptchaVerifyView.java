package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/** The captcha asked for before an SMS login code is sent. */
public interface ICaptchaVerifyView {
    String getCaptcha();

    void setSendSmsListener(UserActionCallback callback);

    void showCaptcha(Bitmap bitmap, UserActionCallback reCaptchaCallback);
}
