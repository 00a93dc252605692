/*
 * Builds and sends the CommonAccount.sendSmsCodeNew request and maps its outcome onto
 * ISendSmsCodeListener. Both sendByQT variants fill their own parameters and then meet in send.
 * send adds the trimmed mobile if one is given, plus the scene, and passes Q and T as cookies. The
 * response is parsed as DownSmsResultInfo, so success hands the listener a result carrying the vt.
 * Two error codes are routed to the captcha callbacks.
 */
package com.qihoo360.accounts.ui.base.settings;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends an SMS code to a logged-in user (its Q and T cookies): to the account's own mobile when no
 * mobile is given, else to that one. A resend carries the vt of the first send, a first send the
 * captcha (sc, uc) if one was asked for.
 */
public class SettingSendSmsCode {
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final String mSmsScene;
    private final ISendSmsCodeListener mListener;

    private SettingSendSmsCode(Builder builder) {
        mContext = builder.mContext;
        mAuthKey = builder.mAuthKey;
        mSmsScene = builder.mSmsScene;
        mListener = builder.mListener;
    }

    public void sendByQT(String q, String t, String vt, String mobile) {
        Map<String, String> params = new HashMap<String, String>();
        // Resend path: only the vt from the earlier send is passed, with no captcha.
        params.put("vt", vt);
        send(q, t, mobile, params);
    }

    public void sendByQT(String q, String t, String sc, String uc, String mobile) {
        Map<String, String> params = new HashMap<String, String>();
        // The captcha pair is sent only when both parts are non-empty. If either is missing, the
        // request goes without any captcha.
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            params.put("sc", sc);
            params.put("uc", uc);
        }
        send(q, t, mobile, params);
    }

    private void send(String q, String t, String mobile, Map<String, String> params) {
        if (!TextUtils.isEmpty(mobile)) {
            // Surrounding spaces are trimmed off a given mobile.
            params.put("account", mobile.trim());
        }
        // The scene is put even when the builder never set it, in which case its value is null.
        params.put("sms_scene", mSmsScene);
        Map<String, String> qt = new HashMap<String, String>();
        qt.put("Q", q);
        qt.put("T", t);
        new QucRpc(mContext, mAuthKey, new IQucRpcListener() {
            @Override
            public void onRpcError(int errorType, int errorCode, String errorMessage, RpcResponseInfo info) {
                // 5010 goes to the need-captcha callback and 5011 to the wrong-captcha callback,
                // with no details passed. Any other error goes through with its type, code and
                // message.
                if (errorCode == 5010) {
                    mListener.onSmsCodeNeedCaptcha();
                } else if (errorCode == 5011) {
                    mListener.onSmsCodeWrongCaptcha();
                } else {
                    mListener.onSmsCodeError(errorType, errorCode, errorMessage);
                }
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                // The parser given to request builds a DownSmsResultInfo, and this cast relies on
                // that.
                mListener.onSmsCodeSuccess((DownSmsResultInfo) info);
            }
        }).request("CommonAccount.sendSmsCodeNew", params, qt, null, new QucRpc.RpcParserListener() {
            @Override
            public RpcResponseInfo parser(String rpcString) {
                DownSmsResultInfo info = new DownSmsResultInfo();
                info.from(rpcString);
                return info;
            }
        });
    }

    public static final class Builder {
        private final Context mContext;
        /**
         * Defaults to the shared ClientAuthKey instance, so calling clientAuthKey is optional.
         * Scene and listener have no defaults.
         */
        private ClientAuthKey mAuthKey = ClientAuthKey.getInstance();
        private String mSmsScene;
        private ISendSmsCodeListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder clientAuthKey(ClientAuthKey authKey) {
            mAuthKey = authKey;
            return this;
        }

        public Builder smsScene(String smsScene) {
            mSmsScene = smsScene;
            return this;
        }

        public Builder listener(ISendSmsCodeListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * build checks nothing, so a missing listener shows up only when a response arrives.
         */
        public SettingSendSmsCode build() {
            return new SettingSendSmsCode(this);
        }
    }
}
