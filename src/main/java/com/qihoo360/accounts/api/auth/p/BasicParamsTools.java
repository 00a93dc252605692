package com.qihoo360.accounts.api.auth.p;

import android.content.Context;

import java.net.URI;
import java.util.Map;

/**
 * The common parameters and the address of the account server's RPC endpoint. The client holds no
 * signing or encryption keys, so parameters and answers travel as they are.
 */
public class BasicParamsTools {
    /** The account server's RPC endpoint. */
    public static final String RPC_URL = "http://accounts.example/intf.php";

    private final ClientAuthKey mAuthKey;

    public BasicParamsTools(ClientAuthKey authKey) {
        mAuthKey = authKey;
    }

    public void buildCommonParams(Context context, String method, Map<String, String> params) {
        params.put("method", method);
        params.put("from", mAuthKey.getFrom());
        params.put("format", "json");
    }

    public URI buildUri() throws Exception {
        return new URI(RPC_URL);
    }

    public Map<String, String> getCryptedParams(Map<String, String> params) {
        return params;
    }

    public String deCryptResult(Context context, String result) {
        return result;
    }
}
