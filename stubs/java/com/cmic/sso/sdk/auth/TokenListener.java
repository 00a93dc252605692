package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

/**
 * Stand-in for the China Mobile auth SDK's token listener (not served by any registry here): hears
 * the SDK's answer.
 */
public interface TokenListener {
    void onGetTokenComplete(JSONObject result);
}
