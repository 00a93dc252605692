/*
 * Adapts a Sina Weibo OAuth callback to the shared auth-listener base, with its own fixed error
 * type. The provider's uid is renamed to openid, so the map it returns uses the same two keys as
 * QQAuthListener's.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SinaWeiboAuthListener extends BaseAuthListener {

    public SinaWeiboAuthListener(Context context, Bundle args, AuthLoginListener loginListener) {
        super(context, args, loginListener);
    }

    @Override
    protected int getErrorType() {
        return 1006;
    }

    @Override
    protected Map<String, String> parseParams(Map<String, String> params) {
        Map<String, String> result = new HashMap<>();
        // access_token
        String access_token = params.get("access_token");
        if (!TextUtils.isEmpty(access_token)) {
            result.put("access_token", access_token);
        }
        // uid is passed on as openid
        String openid = params.get("uid");
        // A missing or empty uid leaves openid absent. For example, {access_token=a, uid=""}
        // yields only {access_token=a}.
        if (!TextUtils.isEmpty(openid)) {
            result.put("openid", openid);
        }
        return result;
    }
}
