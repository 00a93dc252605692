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

    void onNeedCompleteInfo(String platform, String ticket, boolean scanning, String nickname, String show);

    void onNeedReBind(String platform, String ticket, String u, String bind, String mobile);

    void onStop(String platform);
}
