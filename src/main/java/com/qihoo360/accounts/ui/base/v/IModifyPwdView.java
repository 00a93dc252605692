/*
 * Password change by mobile: the presenter reads the current number, SMS code, new password and
 * captcha. isBindMobile returns a boxed Boolean. The page takes the number to show, a back-button
 * click listener, and the send, reset and other-ways callbacks. It fills in a received code, shows
 * a captcha and shows the countdown.
 */
package com.qihoo360.accounts.ui.base.v;

import android.view.View;
import android.graphics.Bitmap;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

public interface IModifyPwdView {
    void fillSmsCodeET(String strMsg);

    String getCaptcha();

    String getCurrentMobile();

    String getNewPassword();

    String getSmsCode();

    Boolean isBindMobile();

    boolean isCaptchaVisiable();

    void setMobile(String mobile);

    void setOnTitleBarBackClickListener(View.OnClickListener listener);

    void setOtherWaysAction(UserActionCallback callback);

    void setResetPasswordListener(UserActionCallback callback);

    void setSendSmsListener(UserActionCallback callback);

    void showCaptcha(Bitmap bitmap, UserActionCallback reCaptchaAction);

    void showSendSmsCountDown120s();
}
