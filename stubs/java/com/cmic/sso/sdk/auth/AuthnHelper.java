package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the China Mobile one-tap auth SDK (a carrier sign-in service, not served by any
 * registry here). It answers as the SDK does when the carrier's gateway can't be reached: the
 * network type names no carrier, and every request fails with a result code and its description,
 * on a worker thread.
 */
public class AuthnHelper {
    /** The result code of a request the carrier's gateway did not answer. */
    public static final String RESULT_GATEWAY_UNREACHABLE = "200080";
    public static final String DESC_GATEWAY_UNREACHABLE = "carrier gateway unreachable";

    private static AuthnHelper instance;

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    /** The carrier and network of the data connection: none is reachable (operatortype 0). */
    public JSONObject getNetworkType(Context context) {
        try {
            return new JSONObject().put("operatortype", 0).put("networktype", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Asks for the masked number of the SIM on the data network. */
    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        answer(listener);
    }

    /** Asks for the token that the app's server trades for the number. */
    public void loginAuth(String appId, String appKey, TokenListener listener) {
        answer(listener);
    }

    private void answer(final TokenListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onGetTokenComplete(new JSONObject().put("resultCode", RESULT_GATEWAY_UNREACHABLE)
                            .put("resultDesc", DESC_GATEWAY_UNREACHABLE));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }).start();
    }
}
