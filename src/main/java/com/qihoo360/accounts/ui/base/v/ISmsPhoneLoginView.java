/*
 * The presenter reads the number, country code, captcha and code through the getters. It pushes
 * callbacks, country choices, the previous login's number and the resend countdown into the page
 * through the setters.
 */
package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/** The one-page SMS login: number, captcha when asked, and the code. */
public interface ISmsPhoneLoginView {
    void fillSmsCode(String smsCode);

    String getCaptcha();

    String getCountryCode();

    String getPhoneNumber();

    String getSmsCode();

    boolean isProtocolChecked();

    void setCountryAction(UserActionCallback callback);

    /**
     * Pre-fills the country and number so a returning user need not type them again.
     */
    void setLastLoginPhoneNumber(String countryCode, String countryName, String phoneNumber);

    void setLoginListener(UserActionCallback callback);

    void setPhoneNumber(String phoneNumber);

    void setSendSmsListener(UserActionCallback callback);

    void showCaptcha(Bitmap bitmap, UserActionCallback reCaptchaCallback);

    void showCountrySelectView(boolean isShow);

    void showSendSmsCountDown120s();

    void updateSelectedCountryInfo(String countryCode, String countryName);
}
