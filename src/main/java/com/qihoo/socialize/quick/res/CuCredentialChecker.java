/*
 * Holds a key and secret as given; isValid uses TextUtils.isEmpty, so null and "" both count as
 * missing.
 */
package com.qihoo.socialize.quick.res;

import android.text.TextUtils;

import com.qihoo.socialize.Validator;

/**
 * 联通凭据检查，KEY和SECRET都不为空时才有效
 */
public class CuCredentialChecker implements Validator {
    private String key;
    private String secret;

    public CuCredentialChecker(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(secret);
    }
}
