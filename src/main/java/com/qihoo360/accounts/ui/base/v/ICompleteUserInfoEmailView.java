package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/** The page completing a third-party account with an e-mail address and the code sent to it. */
public interface ICompleteUserInfoEmailView {
    String getCaptcha();

    String getEmail();

    String getEmailSmsCode();

    void setCompleteUserInfoListener(UserActionCallback callback);

    void setJumpBtnVisibility(int visibility);

    void setJumpClickListener(UserActionCallback callback);

    void setSendSmsCodeListener(UserActionCallback callback);

    void showSmsCountdown();
}
