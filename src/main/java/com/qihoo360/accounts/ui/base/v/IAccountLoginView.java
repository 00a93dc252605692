/*
 * The calls a presenter makes on the account/password page, on top of IPasswordLoginView: it
 * checks the agreement box, fills in or lists saved accounts, and reports success.
 */
package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.QihooAccount;

/** The account/password login page. */
public interface IAccountLoginView extends IPasswordLoginView {
    boolean isProtocolChecked();

    void onLoginSuccess();

    void setAccount(String account);

    void setPassword(String pwd);

    void showLastLoggedAccount(boolean showLastLoggedAccountIfNotEmpty);

    void updateSavedAccounts(QihooAccount[] savedAccounts);
}
