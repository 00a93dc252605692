package com.qihoo360.accounts.ui.base.oauth.model;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;

import org.json.JSONObject;

/**
 * A third-party login's answer: either the logged-in user (under "user", with the Q and T cookies)
 * or, where the account still needs something from the user, the "access_token" to carry on with.
 */
public class RpcAuthInfo extends RpcResponseInfo {
    private String mAccessToken;

    @Override
    public void from(JSONObject result) {
        super.from(result);
        mAccessToken = result.optString("access_token");
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public UserTokenInfo getUserInfo() {
        UserJsonInfo user = new UserJsonInfo("user");
        user.from(getOriginalData());
        user.updateUserCookie(getCookies());
        return user.toUserTokenInfo("");
    }
}
