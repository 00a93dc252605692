package com.qihoo360.accounts.api.auth.i;

/** A registration that waits for the e-mail to be activated: hears the address of the mail site. */
public interface IEmailRegisterListener extends IRegisterListener {
    void onRegSuccess(String mailHostUrl);
}
