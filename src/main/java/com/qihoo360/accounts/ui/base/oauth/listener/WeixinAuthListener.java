/*
 * Supplies the WeChat-specific parts of BaseAuthListener: the error type it reports and a parse
 * step that keeps only WeChat's authorization code.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/** Listener for WeChat sign-in results: the code WeChat hands back; the error type it reports is 10003. */
public class WeixinAuthListener extends BaseAuthListener {

    public WeixinAuthListener(Context context, Bundle args, AuthLoginListener loginListener) {
        super(context, args, loginListener);
    }

    @Override
    protected int getErrorType() {
        return 10003;
    }

    @Override
    protected Map<String, String> parseParams(Map<String, String> params) {
        // A fresh map is built rather than reusing the input, so any other keys WeChat returned
        // are dropped, and a missing or empty code leaves the result empty instead of holding an
        // empty value.
        Map<String, String> result = new HashMap<>();
        String code = params.get("code");
        if (!TextUtils.isEmpty(code)) {
            result.put("code", code);
        }
        return result;
    }
}
