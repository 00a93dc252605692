/*
 * Mobile registration: the presenter reads the country code, number, SMS code, new password,
 * captcha, agreement box and an int colour. It sets callbacks for registering, sending a code and
 * choosing a country. The page fills in a received code, shows a captcha, the countdown, the
 * chosen country and, when told to, an e-mail registration link with its own callback.
 */
package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

public interface IMobileRegisterView {
    void fillSmsCodeET(String smsCode);

    String getCaptcha();

    String getCountryCode();

    String getNewPassword();

    String getPhoneNumber();

    int getRegisterAccountColor();

    String getSmsCode();

    boolean isCaptchaVisiable();

    boolean isProtocolChecked();

    void setCountryAction(UserActionCallback callback);

    void setRegisterAction(UserActionCallback callback);

    void setSendSmsListener(UserActionCallback callback);

    void showCaptcha(Bitmap bitmap, UserActionCallback listener);

    void showCountrySelectView(boolean isShow);

    void showEmailRegisterLink(boolean isShow, UserActionCallback callback);

    void showSendSmsCountDown120s();

    void updateSelectedCountryInfo(String countryCode, String countryName);
}
