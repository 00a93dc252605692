/*
 * Sends an email verification code through the user-center RPC layer in one of two ways, both
 * reporting to an ICommonListener. request sends a cookie built from qid and token, plus email and
 * vtype, to CommonAccount.sendCodeByEmail, using only what the public constructor sets. send uses
 * the method, condition and vtype taken from a Builder, posting the address as "account" with a
 * fixed emailtype. Both paths check the network first, then run an asynchronous POST whose
 * callbacks map errno 0 to onSuccess, other errnos to onError(10000, ...), unparseable replies to
 * onError(10002, 20001) and exceptions to onError(10001, ...).
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.i.ICommonListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

public class SendEmsCode {

    private Context mContext;
    private ClientAuthKey mAuthKey;
    private ICommonListener mListener;
    /**
     * mMethod, mCondition and mVtype are set only through the Builder constructor and read only by
     * send.
     */
    private String mMethod;
    private String mCondition;
    private String mVtype;

    private final String PARAMS_EMAIL_KEY = "email";
    private final String PARAMS_V_TYPE_KEY = "vtype";

    /**
     * Leaves method, condition and vtype null; request does not read them, because it uses a fixed
     * method name and takes vtype as an argument.
     */
    public SendEmsCode(Context context, ClientAuthKey authKey, ICommonListener listener) {
        this.mContext = context;
        this.mAuthKey = authKey;
        this.mListener = listener;
    }

    private SendEmsCode(Builder builder) {
        mContext = builder.mContext;
        mAuthKey = builder.mAuthKey;
        mMethod = builder.mMethod;
        mCondition = builder.mCondition;
        mVtype = builder.mVtype;
        mListener = builder.mListener;
    }

    /**
     * qid and token are sent as the cookie name and value; a null qid, token or vtype is rejected
     * with 10002/20015 before the network check.
     */
    public void request(String qid, String token, String email, String vtype) {
        if (qid == null || token == null || vtype == null) {
            mListener.onError(10002, 20015, "无效的参数");
            return;
        }

        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            mListener.onError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }

        final UserCenterRpc apiCall = new UserCenterRpc(mContext, mAuthKey, "CommonAccount.sendCodeByEmail")
                .cookie(qid, token).params(PARAMS_EMAIL_KEY, email).params(PARAMS_V_TYPE_KEY, vtype);
        new AsyncStringPostRequestWrapper(mContext, apiCall) {

            @Override
            protected void dataArrival(String data) {
                final RpcResponseInfo rpcInfo = new RpcResponseInfo();
                if (rpcInfo.from(data)) {
                    if (rpcInfo.errno == 0) {
                        if (mListener != null)
                            mListener.onSuccess(rpcInfo);

                    } else if (mListener != null) {
                        mListener.onError(10000,
                                rpcInfo.errno,
                                rpcInfo.errmsg);
                    }
                } else {
                    if (mListener != null) {
                        // A reply that does not parse is reported as category 10002, code 20001,
                        // with no message, unlike server errors, which pass on the server's
                        // errmsg.
                        mListener.onError(10002, 20001, null);
                    }
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                if (mListener != null) {
                    int errCode = 20107;
                    if (e instanceof HttpRequestException) {
                        final HttpRequestException httpEx = (HttpRequestException) e;
                        errCode = httpEx.getErrorCode();
                    }
                    mListener.onError(10001,
                            errCode,
                            e.getMessage());
                }
            }

        }.execute();
    }

    /**
     * 发送邮箱验证码
     *
     * @param email 邮箱账号
     */
    public void send(String email) {
        // send does no argument checks; its only early exit is the network check, which reports
        // nothing if no listener was set.
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            if (mListener != null) {
                mListener.onError(10001, 20100, "网络异常，连接服务器时出错");
            }
            return;
        }
        // With the Builder defaults this posts to CommonAccount.sendCodeByEmail with condition
        // "1", emailtype "8" and vtype "loginEmail".
        final UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, mMethod)
                .params("account", email)
                .params("condition", mCondition)
                .params("emailtype", "8")
                .params("vtype", mVtype);

        new AsyncStringPostRequestWrapper(mContext, rpc) {
            @Override
            protected void dataArrival(String data) {
                final RpcResponseInfo rpcInfo = new RpcResponseInfo();
                if (rpcInfo.from(data)) {
                    if (rpcInfo.errno == 0) {
                        if (mListener != null)
                            mListener.onSuccess(rpcInfo);

                    } else if (mListener != null) {
                        mListener.onError(10000,
                                rpcInfo.errno,
                                rpcInfo.errmsg);
                    }
                } else {
                    if (mListener != null) {
                        mListener.onError(10002, 20001, null);
                    }
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                if (mListener != null) {
                    // Falls back to 20107 unless the exception is an HttpRequestException carrying
                    // its own code.
                    int errCode = 20107;
                    if (e instanceof HttpRequestException) {
                        final HttpRequestException httpEx = (HttpRequestException) e;
                        errCode = httpEx.getErrorCode();
                    }
                    mListener.onError(10001,
                            errCode,
                            e.getMessage());
                }

            }
        }.execute();
    }

    /**
     * Collects the settings that send uses; each setter returns the builder so calls chain, and
     * build copies the current values into a new SendEmsCode, so later setter calls do not change
     * instances already built.
     */
    public static final class Builder {
        private ClientAuthKey mAuthKey;
        private String mMethod;
        private String mCondition;
        private String mVtype;
        private ICommonListener mListener;
        private Context mContext;

        /**
         * Construct a new {@link Builder}
         */
        public Builder(Context context) {
            // Defaults: the shared ClientAuthKey instance, the sendCodeByEmail method, condition
            // "1" and vtype "loginEmail"; the listener stays null until set.
            mAuthKey = ClientAuthKey.getInstance();
            mMethod = "CommonAccount.sendCodeByEmail";
            mCondition = "1";
            mVtype = "loginEmail";
            this.mContext = context;
        }

        public SendEmsCode build() {
            return new SendEmsCode(this);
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

        public Builder vtype(String vtype) {
            this.mVtype = vtype;
            return this;
        }

        public Builder listener(ICommonListener listener) {
            this.mListener = listener;
            return this;
        }
    }
}
