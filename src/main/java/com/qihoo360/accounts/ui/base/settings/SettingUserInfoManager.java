/*
 * Fetches the profile of a logged-in account through the "UserInfo.get" RPC. Options travel in a
 * Bundle under two private keys: a bind flag and a comma-separated field list. getParams
 * normalizes them, falling back to the no-bind flag and the default field list. The int-based
 * getUserInfo overloads build that Bundle and feed into the Bundle variant, which authenticates
 * with the account's Q and T, calls onStart, and relays the RPC outcome, handing the response JSON
 * object to onSuccess.
 */
package com.qihoo360.accounts.ui.base.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingUserInfoManager {

    /**
     * 不绑定手机号
     */
    public static final int PARAM_GET_USERINFO_NO_BIND = 0;

    /**
     * 绑定手机号
     */
    public static final int PARAM_GET_USERINFO_BIND = 1;

    /**
     * 返回的用户数据 默认值
     */
    private static final String DEFAULT_PARAM_FIELDS = "userName,nickName,loginEmail,sex,birthday,src,sign,head_pic,areacd,mobile";

    private static final String PARAM_KEY_BIND = "param.key.bind";

    /**
     * Used when getParams receives a bind value other than 0 or 1.
     */
    private static final int DEFAULT_PARAM_BIND = PARAM_GET_USERINFO_NO_BIND;

    private static final String PARAM_KEY_FIELDS = "param.key.fields";

    public interface IGetUserInfoListener {

        void onStart();

        void onSuccess(JSONObject rpcInfo);

        void onError(int errNo, int netCode, String errMsg, RpcResponseInfo rpcErrorInfo);

    }

    /**
     * 获取接口调用默认参数
     */
    public Bundle getDefaultParams() {
        Bundle params = new Bundle();
        params.putInt(PARAM_KEY_BIND, PARAM_GET_USERINFO_NO_BIND);
        params.putString(PARAM_KEY_FIELDS, DEFAULT_PARAM_FIELDS);
        return params;
    }

    public Bundle getParams(int isPhoneBind) {
        return getParams(isPhoneBind, null);
    }

    public Bundle getParams(int isPhoneBind, String fields) {
        Bundle params = new Bundle();
        // Out-of-range flags are replaced rather than rejected, so getParams(5) stores 0.
        if (isPhoneBind == PARAM_GET_USERINFO_NO_BIND || isPhoneBind == PARAM_GET_USERINFO_BIND) {
            params.putInt(PARAM_KEY_BIND, isPhoneBind);
        } else {
            params.putInt(PARAM_KEY_BIND, DEFAULT_PARAM_BIND);
        }

        // Null and empty both select the default list, so callers cannot request an empty field
        // set.
        if (TextUtils.isEmpty(fields)) {
            params.putString(PARAM_KEY_FIELDS, DEFAULT_PARAM_FIELDS);
        } else {
            params.putString(PARAM_KEY_FIELDS, fields);
        }
        return params;
    }

    public void getUserInfo(Context c, QihooAccount account, int bind, IGetUserInfoListener listener) {
        getUserInfo(c, account, getParams(bind), listener);
    }

    public void getUserInfo(Context c, QihooAccount account, int bind, String fields,
            IGetUserInfoListener listener) {
        getUserInfo(c, account, getParams(bind, fields), listener);
    }

    public void getUserInfo(Context context, QihooAccount account, Bundle bundle, final IGetUserInfoListener listener) {
        // A null account returns with no callback at all, not even onStart.
        if (null == account) {
            return;
        }

        if (listener != null) {
            listener.onStart();
        }

        QucRpc rpc = new QucRpc(context, ClientAuthKey.getInstance(), new IQucRpcListener() {

            @Override
            public void onRpcSuccess(RpcResponseInfo rpcInfo) {
                if (listener != null) {
                    // Only the parsed JSON object of the response reaches the listener.
                    listener.onSuccess(rpcInfo.getJsonObject());
                }
            }

            @Override
            public void onRpcError(int errNo, int netCode, String errMsg, RpcResponseInfo rpcErrorInfo) {
                if (listener != null) {
                    listener.onError(errNo, netCode, errMsg, rpcErrorInfo);
                }
            }
        });

        HashMap<String, String> securityParams = new HashMap<String, String>();
        securityParams.put("Q", account.mQ);
        securityParams.put("T", account.mT);

        HashMap<String, String> apiParams = new HashMap<String, String>();
        // With a null Bundle, as passed by the three-argument overload, the request carries no
        // bind or fields parameter.
        if (null != bundle) {
            // Bundle.getInt yields 0 for a missing key, so a caller-built Bundle without the bind
            // key sends "0", and a missing field list is put as null.
            apiParams.put("bind", String.valueOf(bundle.getInt(PARAM_KEY_BIND)));
            apiParams.put("fields", bundle.getString(PARAM_KEY_FIELDS));
        }

        rpc.request("UserInfo.get", apiParams, securityParams);
    }

    public void getUserInfo(Context c, QihooAccount account, IGetUserInfoListener listener) {
        getUserInfo(c, account, null, listener);
    }

}
