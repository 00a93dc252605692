package com.qihoo360.accounts.api.auth.p.model;

/** The answer to a sent SMS code: errno, errmsg and the token "vt" that a resend carries. */
public class DownSmsResultInfo extends RpcResponseInfo {
    public String vt;

    @Override
    public boolean from(String data) {
        if (!super.from(data)) {
            return false;
        }
        vt = getJsonObject().optString("vt", null);
        return true;
    }
}
