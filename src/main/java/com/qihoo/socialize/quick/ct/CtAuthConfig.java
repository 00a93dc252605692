/*
 * Holds the app id and key that `CtQuickLogin` passes to `CtAuth.init` after casting its config to
 * this type.
 */
package com.qihoo.socialize.quick.ct;

import android.text.TextUtils;

import com.qihoo.socialize.Validator;

public class CtAuthConfig implements Validator {
    private String appId = null;
    private String appKey = null;

    public CtAuthConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
