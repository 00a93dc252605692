/*
 * The mobile-binding page as a presenter drives it. The presenter reads the country code, number,
 * SMS code and captcha, and registers the send, bind and country-choice callbacks. In return it
 * shows a captcha image, an auto-filled code, a 120-second countdown and the chosen country.
 */
package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

public interface IBindMobileView {
    void fillSmsCodeET(String code);

    String getCaptcha();

    String getCountryCode();

    String getPhoneNumber();

    String getSmsCode();

    boolean isCaptchaVisiable();

    void setBindMobileListener(UserActionCallback callback);

    void setCountryAction(UserActionCallback callback);

    void setPhoneNumber(String actionId);

    void setSendSmsListener(UserActionCallback callback);

    void showCaptcha(Bitmap bitmap, UserActionCallback callback);

    void showCountrySelectView(boolean isShow);

    void showSendSmsCountDown120s();

    void updateSelectedCountryInfo(String cc, String cn);
}
