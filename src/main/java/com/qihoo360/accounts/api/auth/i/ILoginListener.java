/*
 * Receives the six outcomes of a login. The error and dynamic-password callbacks pass the server's
 * errDetail. The dynamic-password callback also passes the csrf token for the next step. The
 * email-activation callback passes the account name and the mail address.
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import org.json.JSONObject;

/** The outcomes of a login request (Login). */
public interface ILoginListener {
    void onLoginError(int type, int error, String errorMsg, JSONObject errDetail);

    void onLoginNeedCaptcha();

    void onLoginNeedDynamicPwd(int type, String csrfToken, JSONObject errDetail);

    void onLoginNeedEmailActive(String name, String emailUrl);

    void onLoginSuccess(UserTokenInfo info);

    void onLoginWrongCaptcha();
}
