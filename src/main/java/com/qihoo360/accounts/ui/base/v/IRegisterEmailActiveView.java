/*
 * Contract for the activation page: show the address and wire the activation button.
 */
package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

public interface IRegisterEmailActiveView {
    void setEmail(String email);

    void setActiveAction(UserActionCallback callback);
}
