/*
 * Extends the generic RPC response parsing to read details of an existing binding from the
 * errDetail object that the base class fills in. These details are the nickname, the mobile number
 * and the bound account's two ids.
 */
package com.qihoo360.accounts.ui.base.oauth.model;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import org.json.JSONObject;

public class RpcAuthBindInfo extends RpcResponseInfo {

    private String mNickname;
    private String mMobile;
    private String mBindUid;
    private String mBindPid;

    @Override
    public void from(JSONObject jsonData) {
        super.from(jsonData);
        // When the base parse leaves errDetail null, all four fields stay null. Otherwise
        // optString returns "" for any key that is absent.
        if (errDetail == null) {
            return;
        }
        mNickname = errDetail.optString("nickname");
        mMobile = errDetail.optString("mobile");
        mBindUid = errDetail.optString("binduid");
        // The bindqid key is what getBindPid returns.
        mBindPid = errDetail.optString("bindqid");
    }


    public String getBindPid() {
        return mBindPid;
    }

    public String getBindUid() {
        return mBindUid;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getNickname() {
        return mNickname;
    }
}
