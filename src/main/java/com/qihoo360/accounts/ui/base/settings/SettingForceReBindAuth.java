/*
 * Sends a single CommonAccount.oauthForceRebind request and relays its outcome to the caller's
 * listener. The platform, third-party uid and holding qid go as parameters. The caller's Q and T
 * go as cookies.
 */
package com.qihoo360.accounts.ui.base.settings;

import android.content.Context;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Moves a third-party platform's user (rebindUid) from the account that holds it (rebindQid) to the
 * logged-in account (its Q and T cookies).
 */
public class SettingForceReBindAuth {

    public void request(Context context, String platform, String rebindUid, String rebindQid, String q, String t,
                        final IForceReBindListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", platform);
        params.put("binduid", rebindUid);
        params.put("bindqid", rebindQid);
        Map<String, String> qt = new HashMap<String, String>();
        qt.put("Q", q);
        qt.put("T", t);
        // onStart is called before the request is even created, so the caller can show progress
        // first.
        listener.onStart();
        new QucRpc(context, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcError(int errorType, int errorCode, String errorMessage, RpcResponseInfo info) {
                // The raw response info is handed through, so the caller can read more than the
                // code and message.
                listener.onError(errorType, errorCode, errorMessage, info);
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                // The response body is not read, and success passes no data to the listener.
                listener.onRebindSuccess();
            }
        }).request("CommonAccount.oauthForceRebind", params, qt);
    }

    public interface IForceReBindListener {
        void onError(int errorType, int errorCode, String errorMsg, RpcResponseInfo data);

        void onRebindSuccess();

        void onStart();
    }
}
