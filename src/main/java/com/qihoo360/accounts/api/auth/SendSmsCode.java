/*
 * Requests an SMS verification code for a phone number, optionally with image-captcha data, and
 * reports through an ISendSmsCodeListener. Instances come from the deprecated constructors or from
 * the Builder, which also allows an sms_scene. Every shorter send overload passes nulls into the
 * four-argument send. That method checks the network, the phone and the captcha pairing, then
 * builds the UserCenterRpc and runs an asynchronous POST. The reply is parsed as DownSmsResultInfo
 * and routed by errno: 0 to success, 5010 and 5011 to the captcha callbacks, anything else to
 * onSmsCodeError.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

/**
 * 发送短信验证码
 */
public class SendSmsCode {

    private Context mContext;

    private ClientAuthKey mAuthKey;

    private ISendSmsCodeListener mListener;

    private String mMethod;

    private String mCondition;

    /**
     * Set only through the Builder; when empty it is left out of the request.
     */
    private String mSmsScene;

    /**
     * @deprecated Use {@link Builder} instead.
     */
    @Deprecated
    public SendSmsCode(Context context, ClientAuthKey authKey, String condition,
                       ISendSmsCodeListener listener) {
        // Defaults the method to CommonAccount.sendSmsCodeNew, the same default the Builder uses;
        // the condition comes from the caller, and mSmsScene stays null.
        this(context, authKey, condition, "CommonAccount.sendSmsCodeNew", listener);
    }

    /**
     * @deprecated Use {@link Builder} instead.
     */
    @Deprecated
    public SendSmsCode(Context context, ClientAuthKey authKey, String condition, String method,
                       ISendSmsCodeListener listener) {
        this.mContext = context;
        this.mAuthKey = authKey;
        this.mCondition = condition;
        this.mMethod = method;
        this.mListener = listener;
    }

    private SendSmsCode(Builder builder) {
        mContext = builder.mContext;
        mAuthKey = builder.mAuthKey;
        mMethod = builder.mMethod;
        mCondition = builder.mCondition;
        mSmsScene = builder.mSmsScene;
        mListener = builder.mListener;
    }

    /**
     * 发送短信验证码
     *
     * @param phone 手机账号
     */
    public void send(String phone) {
        send(phone, null, null);
    }

    /**
     * 发送短信验证码
     *
     * @param phone 手机号
     * @param vt    图形验证码匹配id
     */
    public void send(String phone, String vt) {
        // Sends vt alone, without an sc/uc pair.
        send(phone, null, null, vt);
    }

    /**
     * 发送短信验证码
     *
     * @param phone 手机号
     * @param sc    图形验证码scid
     * @param uc    用户输入图形验证码的值
     */
    public void send(String phone, String sc, String uc) {
        send(phone, sc, uc, null);
    }

    /**
     * 发送短信验证码
     *
     * @param phone 手机号
     * @param sc    图形验证码scid
     * @param uc    用户输入图形验证码的值
     * @param vt    图形验证码匹配id
     */
    public void send(String phone, String sc, String uc, String vt) {
        // Checks run in this order: network, phone, captcha pairing; each failure reports category
        // 10002 with no message and sends nothing.
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            if (mListener != null) {
                mListener.onSmsCodeError(10002, 20100, null);
            }
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            if (mListener != null) {
                mListener.onSmsCodeError(10002, 20015, null);
            }
            return;
        }

        // A user-entered captcha value without its scid is rejected with 20016; the reverse, sc
        // without uc, passes and simply sends neither.
        if (TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            if (mListener != null) {
                mListener.onSmsCodeError(10002, 20016, null);
            }
            return;
        }

        // Leading and trailing whitespace is removed before the number is sent as "account".
        phone = phone.trim();
        final UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, mMethod).params(
                "account", phone).params("condition", mCondition);
        if (!TextUtils.isEmpty(mSmsScene)) {
            rpc.params("sms_scene", mSmsScene);
        }
        // sc and uc are sent only as a pair; vt below is independent and can go with them or
        // alone.
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            rpc.params("sc", sc);
            rpc.params("uc", uc);
        }

        if (!TextUtils.isEmpty(vt)) {
            rpc.params("vt", vt);
        }

        new AsyncStringPostRequestWrapper(mContext, rpc, null) {

            @Override
            protected void dataArrival(final String data) {
                final DownSmsResultInfo rpcInfo = new DownSmsResultInfo();
                if (rpcInfo.from(data)) {
                    if (rpcInfo.errno == 0) {
                        if (mListener != null) {
                            mListener.onSmsCodeSuccess(rpcInfo);
                        }
                    } else if (rpcInfo.errno == 5010) {
                        if (mListener != null) {
                            mListener.onSmsCodeNeedCaptcha();
                        }
                    } else if (rpcInfo.errno == 5011) {
                        if (mListener != null) {
                            mListener.onSmsCodeWrongCaptcha();
                        }
                    } else if (mListener != null) {
                        mListener.onSmsCodeError(
                                10000,
                                rpcInfo.errno, rpcInfo.errmsg);
                    }
                } else {
                    if (mListener != null) {
                        // A reply that does not parse maps to 10002/20001 with no message.
                        mListener.onSmsCodeError(10002, 20001, null);
                    }
                }
            }

            @Override
            public void exceptionCaught(final Exception e) {
                if (mListener != null) {
                    int errCode = 20107;
                    if (e instanceof HttpRequestException) {
                        final HttpRequestException httpEx = (HttpRequestException) e;
                        errCode = httpEx.getErrorCode();
                    }
                    mListener.onSmsCodeError(10001,
                            errCode, e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * {@link SendSmsCode} 对象生成器
     *
     * <p> example:
     * <pre class="prettyprint">
     * Builder builder = new Builder(context);
     * <p>
     * SendSmsCode sendSmsCode = builder.method(method)
     * .condition(condition)
     * .clientAuthKey(authKey)
     * .listener(listener)
     * .build();
     * </pre>
     */
    public static final class Builder {
        private ClientAuthKey mAuthKey;
        private String mMethod;
        private String mCondition;
        private String mSmsScene;

        private ISendSmsCodeListener mListener;
        private Context mContext;

        /**
         * Construct a new {@link Builder}
         */
        public Builder(Context context) {
            // Defaults: the shared ClientAuthKey, method CommonAccount.sendSmsCodeNew, condition
            // "0", no SMS scene and no listener.
            mAuthKey = ClientAuthKey.getInstance();
            mMethod = "CommonAccount.sendSmsCodeNew";
            mCondition = "0";
            this.mContext = context;
        }

        /**
         * Copies the current settings into a new SendSmsCode, so later changes to the builder do
         * not affect the built instance.
         */
        public SendSmsCode build() {
            return new SendSmsCode(this);
        }

        public Builder clientAuthKey(ClientAuthKey clientAuthKey) {
            this.mAuthKey = clientAuthKey;
            return this;
        }

        public Builder method(String method) {
            this.mMethod = method;
            return this;
        }

        public Builder condition(String condition) {
            this.mCondition = condition;
            return this;
        }

        public Builder smsScene(String sms_scene) {
            mSmsScene = sms_scene;
            return this;
        }

        public Builder listener(ISendSmsCodeListener listener) {
            this.mListener = listener;
            return this;
        }
    }
}
