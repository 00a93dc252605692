package com.qihoo360.accounts.ui.base.p;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.AppViewActivity;

import java.io.Serializable;

/** Hears that a mobile number was bound to the account; it travels in the pages' arguments ("qihoo_account_bind_mobile_callback"). */
public interface BindMobileActionCallback extends Serializable {
    void bindMobileSuccess(AppViewActivity activity, UserTokenInfo info);
}
