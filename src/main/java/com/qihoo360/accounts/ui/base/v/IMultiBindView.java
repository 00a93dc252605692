/*
 * Contract for the shared-number bind page: the server's prompt, the continue callback, and a
 * consent check.
 */
package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

public interface IMultiBindView {
    void showPrompt(String tips);

    void onContinueButtonClick(UserActionCallback callback);

    boolean isProtocolChecked();
}
