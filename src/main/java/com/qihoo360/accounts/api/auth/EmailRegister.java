/*
 * Registers an account by email through the user-center "CommonAccount.register" RPC and reports
 * the outcome to one listener shared by every request from an instance. Each public method trims
 * the account, then builds the RPC with one of two private builders. A builder that hits an error
 * reports it itself and returns null, and the caller then simply returns. Otherwise the request is
 * posted asynchronously. dataArrival parses the reply and maps its errno to a success, captcha or
 * error callback, while exceptionCaught maps transport failures. The active-email variant parses a
 * different reply model and yields a mail host URL instead of a token.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.IEmailRegisterListener;
import com.qihoo360.accounts.api.auth.i.IRegisterListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.EmailActiveRegisterInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.utils.MD5Util;

public class EmailRegister {
    private static final String TAG = "ACCOUNT.EmailRegister";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    /**
     * Receives every callback from all requests this instance starts; the constructor stores it
     * without a null check, and most paths call it unconditionally.
     */
    private IRegisterListener mListener;

    public EmailRegister(Context context, ClientAuthKey authKey, IRegisterListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    /**
     * Returns null after already reporting the problem to the listener. The network check runs
     * first, so with no network and an empty password the listener sees 10001/20100, not
     * 10002/20015. TextUtils.isEmpty treats null and "" alike.
     */
    private final UserCenterRpc getUserCenterRegister(String account, String passwd, String sc, String uc,
                                                      boolean needActive, String headType, String fields) {
        UserCenterRpc rpc = null;
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            mListener.onRegError(10001, 20100, "网络异常，连接服务器时出错");
            return rpc;
        }

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(passwd)) {
            mListener.onRegError(10002, 20015, null);
            return rpc;
        }

        rpc = new UserCenterRpc(mContext, mAuthKey, "CommonAccount.register");
        // The password goes out as MD5Util's MD5 code of passwd; is_need_active is the only fixed
        // parameter whose value depends on the caller.
        rpc.params("account", account).
                params("password", MD5Util.getMD5code(passwd)).
                params("type", "8").
                params("pwdmethod", "1").
                params("is_keep_alive", "1").
                params("is_need_active", needActive ? "1" : "0");

        // Optional parameters are added only when non-empty, so null and "" both leave them out of
        // the request.
        if (!TextUtils.isEmpty(fields)) {
            rpc.params("fields", fields);
        }

        if (!TextUtils.isEmpty(headType)) {
            rpc.params("head_type", headType);
        }

        // Captcha values are sent only as a pair: sc "ab12" with uc "" adds neither.
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            rpc.params("sc", sc);
            rpc.params("uc", uc);
        }

        return rpc;
    }

    /**
     * Same checks and optional parameters as getUserCenterRegister, except it adds emailcode and
     * leaves out pwdmethod.
     */
    private final UserCenterRpc getUserCenterRegisterNew(String account, String passwd, String sc, String uc,
                                                      boolean needActive, String headType, String fields,String emailCode) {
        UserCenterRpc rpc = null;
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            mListener.onRegError(10001, 20100, "网络异常，连接服务器时出错");
            return rpc;
        }

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(passwd)) {
            mListener.onRegError(10002, 20015, null);
            return rpc;
        }

        rpc = new UserCenterRpc(mContext, mAuthKey, "CommonAccount.register");
        // emailcode is added without an emptiness check, unlike fields, head_type, sc and uc.
        rpc.params("account", account).
                params("password", MD5Util.getMD5code(passwd)).
                params("emailcode", emailCode).
                params("type", "8").
                params("is_keep_alive", "1").
                params("is_need_active", needActive ? "1" : "0");

        if (!TextUtils.isEmpty(fields)) {
            rpc.params("fields", fields);
        }

        if (!TextUtils.isEmpty(headType)) {
            rpc.params("head_type", headType);
        }

        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            rpc.params("sc", sc);
            rpc.params("uc", uc);
        }

        return rpc;
    }


    /**
     * @param sc 图片验证码校验码
     * @param uc 图片验证码验证cookie
     * @deprecated
     */
    @Deprecated
    public final void register(final String account, String passwd, final String sc, final String uc) {
        // Supplies head type "s" and the fixed field list, the same defaults the other public
        // methods pass.
        register(account, passwd, sc, uc,
                "s",
                "qid,username,nickname,loginemail,head_pic,mobile");
    }

    /**
     * @deprecated
     */
    @Deprecated
    public final void register(final String account, String passwd, final String sc, final String uc,
            String headType, String fields) {

        // trim() needs a non-null account; a null one throws NullPointerException before any
        // listener call. The trimmed value is both sent and used for the token.
        final String user = account.trim();
        UserCenterRpc rpc = getUserCenterRegister(user, passwd, sc, uc, false, headType, fields);
        if (rpc == null) {
            return;
        }

        // The result is not returned; it arrives later through dataArrival or exceptionCaught once
        // execute() has posted the request.
        new AsyncStringPostRequestWrapper(mContext, rpc) {

            @Override
            protected void dataArrival(String data) {
                UserJsonInfo userInfo = new UserJsonInfo();

                // Success needs both a successful parse and errno 0; a failed parse falls through
                // to the errno branches below.
                if (userInfo.from(data) && userInfo.errno == 0) {

                    // 如果注册成功但没有拿到QID，视为失败
                    if (TextUtils.isEmpty(userInfo.qid) || !userInfo.updateUserCookie(this.getCookie())) {
                        mListener.onRegError(10002, 20002, null);
                        return;
                    }

                    // The token info is built for the trimmed account string, not the raw input.
                    UserTokenInfo info = userInfo.toUserTokenInfo(user);

                    mListener.onRegSuccess(info);
                } else if (user != null && userInfo.errno == 5010) {
                    mListener.onRegNeedCaptcha();
                } else if (user != null && userInfo.errno == 5011) {
                    mListener.onRegWrongCaptcha(10000, userInfo.errno, userInfo.errmsg);
                } else {
                    // Server errors are forwarded under category 10000 with the server errno; a
                    // missing errmsg becomes an empty string.
                    int errCode = userInfo.errno;
                    String errMsg = !TextUtils.isEmpty(userInfo.errmsg) ? userInfo.errmsg : "";
                    mListener.onRegError(10000, errCode, errMsg);
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                // Transport failures default to 20107 unless the exception is an
                // HttpRequestException carrying its own code; the category is 10001 in both cases.
                int errorCode = 20107;
                if (e instanceof HttpRequestException) {
                    errorCode = ((HttpRequestException) e).getErrorCode();
                }
                mListener.onRegError(10001, errorCode, e.getMessage());
            }
        }.execute();
    }

    /**
     * 邮箱注册
     */
    public final void registerEmail(final String mail,String password,final String sc , final String uc,String emailCode){

        // Registers with is_need_active 0 and the email code, through the emailcode builder.
        final String user = mail.trim();
        UserCenterRpc rpc = getUserCenterRegisterNew(user,password, sc, uc, false,
                "s",
                "qid,username,nickname,loginemail,head_pic,mobile",emailCode);
        if (rpc == null) {
            return;
        }

        new AsyncStringPostRequestWrapper(mContext, rpc) {

            @Override
            protected void dataArrival(String data) {
                // Parsed with UserJsonInfo("data"), unlike the no-argument UserJsonInfo in the
                // deprecated register.
                UserJsonInfo userInfo = new UserJsonInfo("data");

                if (userInfo.from(data) && userInfo.errno == 0) {

                    // 如果注册成功但没有拿到QID，视为失败
                    if (TextUtils.isEmpty(userInfo.qid)){
                        if(mListener != null)
                            mListener.onRegError(10002, 20002, null);
                        return;
                    }
                    // Checked separately from qid, but both failures report the same 10002/20002.
                    if(!userInfo.updateUserCookie(this.getCookie())){
                        if(mListener != null)
                            mListener.onRegError(10002, 20002, null);
                        return;
                    }
                    UserTokenInfo info = userInfo.toUserTokenInfo(user);
                    if(mListener != null)
                        mListener.onRegSuccess(info);
                } else if (userInfo.errno == 5010) {
                    mListener.onRegNeedCaptcha();
                } else if (userInfo.errno == 5011) {
                    mListener.onRegWrongCaptcha(10000, userInfo.errno, userInfo.errmsg);
                } else {
                    int errCode = userInfo.errno;
                    String errMsg = !TextUtils.isEmpty(userInfo.errmsg) ? userInfo.errmsg : "";
                    mListener.onRegError(10000, errCode, errMsg);
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                int errorCode = 20107;
                if (e instanceof HttpRequestException) {
                    errorCode = ((HttpRequestException) e).getErrorCode();
                }
                mListener.onRegError(10001, errorCode, e.getMessage());
            }
        }.execute();
    }

    /**
     * 激活邮箱注册
     * @param account   邮箱账号
     * @param passwd    登录密码
     * @param sc        图片验证码校验码
     * @param uc        图片验证码验证cookie
     */
    public final void registerNeedActiveEmail(final String account, String passwd, final String sc, final String uc) {

        // Requests registration with is_need_active 1; the reply is parsed as
        // EmailActiveRegisterInfo and no token is produced.
        final String user = account.trim();
        UserCenterRpc rpc = getUserCenterRegister(user, passwd, sc, uc, true,
                "s",
                "qid,username,nickname,loginemail,head_pic,mobile");
        if (rpc == null) {
            return;
        }

        new AsyncStringPostRequestWrapper(mContext, rpc) {

            @Override
            protected void dataArrival(String data) {
                EmailActiveRegisterInfo emailInfo = new EmailActiveRegisterInfo();

                if (emailInfo.from(data) && emailInfo.errno == 0) {
                    String mailUrl = emailInfo.mailHostUrl;

                    // Success reaches only listeners that implement IEmailRegisterListener, which
                    // get the mail host URL; a plain IRegisterListener gets no callback on
                    // success.
                    if (mListener instanceof IEmailRegisterListener) {
                        IEmailRegisterListener emailListener = (IEmailRegisterListener)mListener;
                        emailListener.onRegSuccess(mailUrl);
                    }
                } else if (emailInfo.errno == 5010) {
                    mListener.onRegNeedCaptcha();
                } else if (emailInfo.errno == 5011) {
                    mListener.onRegWrongCaptcha(10000, emailInfo.errno, emailInfo.errmsg);
                } else {
                    int errCode = emailInfo.errno;
                    String errMsg = !TextUtils.isEmpty(emailInfo.errmsg) ? emailInfo.errmsg : "";
                    mListener.onRegError(10000, errCode, errMsg);
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                int errorCode = 20107;
                if (e instanceof HttpRequestException) {
                    errorCode = ((HttpRequestException) e).getErrorCode();
                }
                mListener.onRegError(10001, errorCode, e.getMessage());
            }
        }.execute();
    }
}
