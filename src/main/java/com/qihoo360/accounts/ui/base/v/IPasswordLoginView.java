package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/** A login page with an account, a password and, when the server asks, a captcha. */
public interface IPasswordLoginView {
    String getAccount();

    String getCaptcha();

    String getPassword();

    void setLoginBtnOnClickListener(UserActionCallback loginClickListener);

    void showCaptcha(Bitmap captchaBitmap, UserActionCallback reCaptchaClickListener);
}
