package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/** The SMS login's second page: the code sent to the number. */
public interface ISmsVerifyView {
    void fillSmsCode(String smsCode);

    String getSmsCode();

    void setLoginListener(UserActionCallback callback);

    void setSendSmsListener(UserActionCallback callback);

    void showSendSmsCountDown120s();
}
