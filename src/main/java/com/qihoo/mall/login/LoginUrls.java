/*
 * Holds the login-check URL, built once at class load from the main mall host in HostConfig plus a
 * fixed path.
 */
package com.qihoo.mall.login;

import com.qihoo.mall.common.network.HostConfig;

/**
 * login
 */

public final class LoginUrls {
    public static final LoginUrls INSTANCE = new LoginUrls();
    private static final String CHECK_LOGIN_URL;

    private LoginUrls() {

    }

    public final String getCheckLoginUrl() {
        return CHECK_LOGIN_URL;
    }

    static {
        CHECK_LOGIN_URL = HostConfig.instance.getMallMainHost() + "/user/checklogin";
    }
}
