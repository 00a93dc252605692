package com.qihoo360.accounts.ui.base.v;

import com.qihoo360.accounts.ui.base.p.UserActionCallback;

/** The page choosing how to complete a third-party account: by mobile or by e-mail, or skipping it. */
public interface ICompleteUserInfoEnterView {
    void setCompleteEmailListener(UserActionCallback callback);

    void setCompletePhoneListener(UserActionCallback callback);

    void setJumpBtnVisibility(int visibility);

    void setJumpClickListener(UserActionCallback callback);
}
