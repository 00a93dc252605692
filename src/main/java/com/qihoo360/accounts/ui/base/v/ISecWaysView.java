/*
 * Contract for showing a login e-mail or a security e-mail, each paired with the user-action
 * callback it runs.
 */
package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

public interface ISecWaysView {
    void showLoginEmailView(String email, UserActionCallback listener);

    void showSecEmailView(String email, UserActionCallback listener);
}
