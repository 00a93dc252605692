package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/** The phone/password login page: a number with its country code, and a password. */
public interface IOverseaPhoneLoginView extends IPasswordLoginView {
    String getPhoneNumber();

    boolean isProtocolChecked();

    void setCountryAction(UserActionCallback callback);

    void setLastLoginPhone(String countryCode, String countryName, String lastPhone);

    void updateSelectedCountryInfo(String countryCode, String countryName);
}
