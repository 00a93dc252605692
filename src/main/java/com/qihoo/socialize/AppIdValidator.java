/*
 * Validator that passes only when the app id given to its constructor is neither null nor empty.
 */
package com.qihoo.socialize;

import android.text.TextUtils;

public class AppIdValidator implements Validator{
    public String appId;

    private String platform = "weixin";

    public AppIdValidator(String mAppId) {
        appId = mAppId;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(appId);
    }
}
