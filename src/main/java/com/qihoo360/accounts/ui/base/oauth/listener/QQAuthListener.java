/*
 * Adapts a QQ OAuth callback to the shared auth-listener base. It supplies a fixed error type and
 * copies only the non-empty access_token and openid values from the raw callback parameters into a
 * new map.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class QQAuthListener extends BaseAuthListener {

    public QQAuthListener(Context context, Bundle args, AuthLoginListener loginListener) {
        super(context, args, loginListener);
    }

    @Override
    protected int getErrorType() {
        return 1005;
    }

    @Override
    protected Map<String, String> parseParams(Map<String, String> params) {
        Map<String, String> result = new HashMap<>();
        // access_token
        String access_token = params.get("access_token");
        // TextUtils.isEmpty is true for both null and "", so a missing or empty value leaves its
        // key out of the result instead of storing an empty entry.
        if (!TextUtils.isEmpty(access_token)) {
            result.put("access_token", access_token);
        }
        // openid
        String openid = params.get("openid");
        if (!TextUtils.isEmpty(openid)) {
            result.put("openid", openid);
        }
        return result;
    }
}
