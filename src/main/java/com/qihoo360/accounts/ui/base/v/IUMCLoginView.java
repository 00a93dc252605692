package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/** A carrier one-tap login page: the masked number, its login button and the carrier's terms. */
public interface IUMCLoginView {
    IAuthListenerProcessor getAuthListener(String platform);

    void setLoginButtonText(String text);

    void setLoginListener(UserActionCallback callback);

    void setProtocolView(String... urls);
}
