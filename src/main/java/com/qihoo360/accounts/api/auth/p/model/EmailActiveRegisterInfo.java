package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

/** The answer to a registration that waits for activation: the mail site of the address ("mailHostUrl"). */
public class EmailActiveRegisterInfo extends RpcResponseInfo {
    public String mailHostUrl;

    @Override
    public void from(JSONObject result) {
        super.from(result);
        mailHostUrl = result.optString("mailHostUrl");
    }
}
