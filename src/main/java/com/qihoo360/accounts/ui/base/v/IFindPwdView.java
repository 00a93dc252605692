/*
 * Password reset by mobile: the presenter reads the country code, number, SMS code, new password
 * and captcha. It sets callbacks for sending, resetting, choosing a country and trying other ways.
 * The page fills in a received code, shows a captcha and the countdown, and shows the chosen
 * country.
 */
package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

public interface IFindPwdView {
    void fillSmsCodeET(String smsCode);

    String getCaptcha();

    String getCountryCode();

    String getNewPassword();

    String getPhoneNumber();

    String getSmsCode();

    boolean isCaptchaVisiable();

    void setCountryAction(UserActionCallback callback);

    void setOtherWaysAction(UserActionCallback callback);

    void setResetPasswordListener(UserActionCallback callback);

    void setSendSmsListener(UserActionCallback callback);

    void showCaptcha(Bitmap bitmap, UserActionCallback listener);

    void showCountrySelectView(boolean isShow);

    void showSendSmsCountDown120s();

    void updateSelectedCountryInfo(String countryCode, String countryName);
}
