/*
 * Contract for verifying a security e-mail: show the address and tips, read the code, and wire the
 * send and next actions.
 */
package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

public interface IVerifySecWayEmailView {
    String getSmsCode();

    void setNextActoin(UserActionCallback callback);

    void setSendSmsListener(UserActionCallback callback);

    void setVerifyEmail(String email);

    void setVerifyEmailTips(String tips);

    void showSendSmsCountDown120s();
}
