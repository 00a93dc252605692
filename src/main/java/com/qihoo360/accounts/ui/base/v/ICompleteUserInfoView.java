/*
 * Reads the number, country code, SMS code, captcha and password from the page. It takes callbacks
 * for completing, skipping, sending a code, choosing a country and a change of focus on the phone
 * field. It shows a captcha, the country, the code countdown, and the password field and country
 * selector when asked.
 */
package com.qihoo360.accounts.ui.base.v;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/** The page completing a third-party account with a mobile number (and its password where it has an account). */
public interface ICompleteUserInfoView {
    String getCaptcha();

    String getCountryCode();

    String getPassword();

    String getPhoneNumber();

    String getSmsCode();

    boolean isCaptchaVisiable();

    void setCompleteUserInfoListener(UserActionCallback callback);

    void setJumpBtnVisibility(int visibility);

    void setJumpClickListener(UserActionCallback callback);

    void setPhoneFocusChangeListener(UserActionCallback callback);

    void setSelectCountryListener(UserActionCallback callback);

    void setSendSmsCodeListener(UserActionCallback callback);

    void showCaptcha(Bitmap captchaBitmap, UserActionCallback callback);

    void showCountry(String countryCode, String countryName);

    void showCountrySelectView(boolean isShow);

    void showPasswordView(boolean isShow);

    void showSmsCountdown();
}
