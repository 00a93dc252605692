/*
 * The presenter reads the country code and number through the getters. Before a code is sent, it
 * supplies callbacks, the previous login's number and country choices through the setters.
 */
package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/** The SMS login's first page: the number a code is sent to. */
public interface ISmsPhoneView {
    String getCountryCode();

    String getPhoneNumber();

    boolean isProtocolChecked();

    void setCountryAction(UserActionCallback callback);

    void setLastLoginPhoneNumber(String countryCode, String countryName, String phoneNumber);

    void setPhoneNumber(String phoneNumber);

    void setSendSmsListener(UserActionCallback callback);

    void showCountrySelectView(boolean isShow);

    void updateSelectedCountryInfo(String countryCode, String countryName);
}
