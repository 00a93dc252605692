/*
 * Holds the app id and key passed to the phone-number login SDK. It counts as valid only when both
 * are non-null and non-empty.
 */
package com.qihoo.socialize.quick.login;

import android.text.TextUtils;

import com.qihoo.socialize.Validator;

public class CMCredentials implements Validator {

    private String appId;
    private String appKey;

    public CMCredentials(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }


    @Override
    public boolean isValid() {
        return !(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey));
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
