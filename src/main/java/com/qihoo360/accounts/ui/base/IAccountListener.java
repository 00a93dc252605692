package com.qihoo360.accounts.ui.base;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import java.io.Serializable;

/**
 * Receives the outcome of the account screens (login, registration). It travels to the pages in
 * their arguments ("qihoo_account_callback_listener"); returning true means the caller handled it.
 * Leaving the pages without logging in is reported as the login error -1/-1.
 */
public interface IAccountListener extends Serializable {
    boolean handleLoginError(int errorType, int errorCode, String errorMessage);

    boolean handleLoginSuccess(AppViewActivity activity, UserTokenInfo info);

    boolean handleRegisterError(int errorType, int errorCode, String errorMessage);

    boolean handleRegisterSuccess(AppViewActivity activity, UserTokenInfo info);
}
