/*
 * Sends a change to one custom account field to the "CommonAccount.modifyUserCustomInfo" RPC, and
 * the subclass picks the field name through paramKey(). request() first fires onStart, then wraps
 * infoValue as a one-entry JSON object and pairs it with the qid. It signs the call with the Q and
 * T security values and returns the outcome through an RPC callback that passes success or error
 * on to the optional listener.
 */
package com.qihoo360.accounts.ui.base.settings;

import android.content.Context;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseModifyCustomInfo {

    public interface IModifyCustomInfoListener {
        public void onStart();

        public void onSuccess();

        public void onError(int errNo, int netCode, String errMsg, RpcResponseInfo rpcErrorInfo);
    }

    /**
     * Wraps the value under the subclass key, so key "sign" and value "hi" give {"sign":"hi"}; if
     * the put fails, the stack trace is printed and the string of the empty object is still
     * returned.
     */
    private String buildFieldData(String infoValue) {
        JSONObject infoData = new JSONObject();
        try {
            infoData.put(paramKey(), infoValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infoData.toString();
    }

    protected abstract String paramKey();

    public void request(final Context context, final String qid, final String q, final String t,
            final String infoValue, final IModifyCustomInfoListener listener) {
        if (listener != null) {
            listener.onStart();
        }

        IQucRpcListener rpcCallback = new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo rpcResponse) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onRpcError(int errorCode, int netCode, String errorMessage, RpcResponseInfo rpcErrorInfo) {
                if (listener != null) {
                    listener.onError(errorCode, netCode, errorMessage, rpcErrorInfo);
                }
            }
        };

        HashMap<String, String> apiParams = new HashMap<String, String>();
        apiParams.put("qid", qid);
        apiParams.put("fields_data", buildFieldData(infoValue));

        HashMap<String, String> securityParams = new HashMap<String, String>();
        securityParams.put("Q", q);
        securityParams.put("T", t);

        // Each call builds a fresh QucRpc with its own callback, and nothing here waits for the
        // reply.
        new QucRpc(context, ClientAuthKey.getInstance(), rpcCallback).request("CommonAccount.modifyUserCustomInfo",
                apiParams, securityParams);
    }
}
