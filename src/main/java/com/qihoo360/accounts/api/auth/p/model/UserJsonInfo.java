/*
 * Reads a login answer and its cookies into a UserTokenInfo. Call from(data) first, then
 * updateUserCookie with the answer's cookies, then toUserTokenInfo. If updateUserCookie is skipped
 * or fails, q and t stay null. If the answer had no user block, every profile field comes out ""
 * and qid null.
 */
package com.qihoo360.accounts.api.auth.p.model;

import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import org.json.JSONObject;

import java.util.Map;

/**
 * A login answer: errno, errmsg, errDetail and the user under the given key (qid, username,
 * nickname, loginemail, head_pic, mobile); the Q and T cookies come from the answer's cookies.
 */
public class UserJsonInfo {
    private final String mUserKey;
    public int errno = -1;
    public String errmsg = "";
    /**
     * Starts as an empty object rather than null, and from() replaces it only when the answer has
     * an errDetail object.
     */
    public JSONObject errDetail = new JSONObject();
    public String qid;
    /**
     * Starts empty so that toUserTokenInfo's optString calls give "" instead of failing when no
     * user block was read.
     */
    private JSONObject mUser = new JSONObject();
    private String mQ;
    private String mT;

    public UserJsonInfo() {
        this("user");
    }

    public UserJsonInfo(String userKey) {
        mUserKey = userKey;
    }

    /**
     * Returns false only when data is not JSON; the fields then keep their previous values. A
     * missing errno reads as -1 and a missing errmsg as "".
     */
    public boolean from(String data) {
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (Exception e) {
            return false;
        }
        errno = json.optInt("errno", -1);
        errmsg = json.optString("errmsg");
        JSONObject detail = json.optJSONObject("errDetail");
        if (detail != null) {
            errDetail = detail;
        }
        // The key is "user" unless another was given; when the block is absent, mUser and qid keep
        // what they held.
        JSONObject user = json.optJSONObject(mUserKey);
        if (user != null) {
            mUser = user;
            qid = user.optString("qid");
        }
        return true;
    }

    /** False when the answer set no Q or T cookie. */
    public boolean updateUserCookie(Map<String, String> cookie) {
        // Both Q and T must be non-empty. For example, {"Q":"a"} with no T returns false and
        // leaves mQ and mT unchanged.
        if (cookie == null || TextUtils.isEmpty(cookie.get("Q")) || TextUtils.isEmpty(cookie.get("T"))) {
            return false;
        }
        mQ = cookie.get("Q");
        mT = cookie.get("T");
        return true;
    }

    public UserTokenInfo toUserTokenInfo(String account) {
        UserTokenInfo info = new UserTokenInfo();
        // The account name comes from the caller, not from the answer.
        info.u = account;
        info.qid = qid;
        info.q = mQ;
        info.t = mT;
        info.mUsername = mUser.optString("username");
        info.mNickname = mUser.optString("nickname");
        info.mLoginEmail = mUser.optString("loginemail");
        info.mMobile = mUser.optString("mobile");
        info.mAvatorUrl = mUser.optString("head_pic");
        info.mAvatorFlag = mUser.optString("head_flag");
        return info;
    }
}
