package com.huawei.hms.support.api.push;

/** Stand-in for the Huawei HMS SDK (not served here): the answer to a token request. */
public class TokenResult {
    private final int statusCode;

    public TokenResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
