package com.qihoo360.accounts.ui.base.oauth.listener;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import java.util.Map;

/** Hears how a third-party login goes: the platform's authorization, then the account server's login. */
public interface AuthLoginListener {
    void onAuthComplete(String platform, int action, Map<String, String> data);

    void onBindError(int errorType, int errorCode, String errorMessage);

    void onBindSuccess(String platform);

    void onCancel(String platform);

    void onLoginError(int errorType, int errorCode, String errorMessage);

    void onLoginSuccess(String platform, UserTokenInfo userTokenInfo);

    /** A new account to complete: showView "0" by mobile, "1" by e-mail, else the user chooses. */
    void onNeedCompleteInfo(String accessToken, String openId, boolean mustSetInfo, String platform, String showView);

    void onNeedReBind(String platform, String ticket, String u, String bind, String mobile);

    void onStop(String platform);
}
