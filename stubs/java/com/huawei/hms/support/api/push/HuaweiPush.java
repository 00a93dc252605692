package com.huawei.hms.support.api.push;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

/**
 * Stand-in for the Huawei HMS SDK's push API (not served here). Without HMS on the phone, a token
 * request is answered at once with SERVICE_MISSING and no token ever comes.
 */
public class HuaweiPush {
    public static final Object PUSH_API = new Object();

    public static class HuaweiPushApi {
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return callback -> callback.onResult(new TokenResult(ConnectionResult.SERVICE_MISSING));
        }
    }
}
