package com.qihoo360.accounts.api.auth.model;

import android.os.Bundle;

import com.qihoo360.accounts.QihooAccount;

/** A logged-in user as the account server returns it: ids, the Q and T cookies and the profile. */
public class UserTokenInfo {
    public String qid;
    public String q;
    public String t;
    /** The account name the user typed. */
    public String u;
    public String mUsername;
    public String mNickname;
    public String mLoginEmail;
    public String mMobile;
    public String mAvatorUrl;
    public String mAvatorFlag;
    public String mPlatformName = QihooAccount.DEFAULT_PLATFORM_NAME;

    public QihooAccount toQihooAccount() {
        Bundle data = new Bundle();
        data.putString(QihooAccount.KEY_USERNAME, mUsername);
        data.putString(QihooAccount.KEY_NICKNAME, mNickname);
        data.putString(QihooAccount.KEY_LOGINEMAIL, mLoginEmail);
        data.putString(QihooAccount.KEY_MOBILE, mMobile);
        data.putString(QihooAccount.KEY_AVATORURL, mAvatorUrl);
        data.putString(QihooAccount.KEY_AVATOFLAG, mAvatorFlag);
        data.putString(QihooAccount.KEY_PLANTFORM, mPlatformName);
        return new QihooAccount(u, qid, q, t, false, data);
    }
}
