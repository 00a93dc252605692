/*
 * Signs a user in with a password or an SMS code through the "UserIntf.login" RPC and reports to a
 * listener that must be supplied at construction. Every public overload fills in defaults (head
 * type "s", sec type "bool", the fixed field list) and funnels into the private login, which
 * checks network and inputs, builds parameters and posts asynchronously. Replies go to
 * dealLoginData, which turns the parsed errno into a single listener callback. On success it also
 * requires a qid and a cookie update before building the token.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.utils.MD5Util;

import java.util.Map;

public class Login {
    private final static String TAG = "ACCOUNT.Login";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final ILoginListener mListener;

    public Login(Context context, ClientAuthKey authKey, ILoginListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;

        // Checked after assignment, so a null listener fails construction with
        // NullPointerException and later callbacks need no null checks.
        if (mListener == null) {
            throw new NullPointerException("listener is Null!");
        }
    }

    /**
     * Makes exactly one listener call per reply. The errno cases are tested in order, and only
     * errno 0 goes on to the qid and cookie checks.
     */
    private void dealLoginData(String user, String data, Map<String, String> cookie) {
        if (TextUtils.isEmpty(data)) {
            mListener.onLoginError(10002, 20001, null, null);
            return;
        }

        UserJsonInfo userInfo = new UserJsonInfo("user");

        if (!userInfo.from(data)) {
            mListener.onLoginError(10002, 20001, null, null);
            return;
        }

        if (userInfo.errno == 5010) {
            mListener.onLoginNeedCaptcha();
            return;
        } else if (userInfo.errno == 5011) {
            mListener.onLoginWrongCaptcha();
            return;
        } else if (userInfo.errno == 20000
                || userInfo.errno == 20005) {
            mListener.onLoginNeedEmailActive(
                            userInfo.errDetail.optString("loginEmail"),
                            userInfo.errDetail.optString("mailHostUrl"));
            return;

        } else if (userInfo.errno == 155000) {
            mListener.onLoginNeedDynamicPwd(userInfo.errno, userInfo.errmsg,
                                            userInfo.errDetail);
            return;
        } else if (userInfo.errno != 0) {
            mListener.onLoginError(10000, userInfo.errno, userInfo.errmsg, userInfo.errDetail);
            return;
        }

        // 如果登录成功但没有拿到QID，视为失败
        if (TextUtils.isEmpty(userInfo.qid)) {
            mListener.onLoginError(10002, 20001, null, null);
            return;
        }

        // 从cookie中更新用户信息失败，判定为失败
        if (!userInfo.updateUserCookie(cookie)) {
            mListener.onLoginError(10002, 20002, null, null);
            return;
        }

        UserTokenInfo tokenInfo = userInfo.toUserTokenInfo(user);

        mListener.onLoginSuccess(tokenInfo);
    }

    /**
     * Either credential is enough: validation fails only when both passwd and smscode are empty,
     * and each one is sent whenever it is non-empty.
     */
    private final void login(String user, String passwd, String smscode, String sc, String uc,
                             boolean ingoreCaptcha, String headType, String secType, String fields) {
        // Trimmed before the network check, so a null user throws NullPointerException first.
        final String trimmedUser = user.trim();
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            mListener.onLoginError(10001, 20100, null, null);
            return;
        }

        // headType is required, so overloads given a null or empty headType end in 10002/20015.
        if (TextUtils.isEmpty(trimmedUser)
                || (TextUtils.isEmpty(passwd) && TextUtils.isEmpty(smscode))
                || TextUtils.isEmpty(headType)) {
            mListener.onLoginError(10002, 20015, null, null);
            return;
        }

        // A captcha code without its cookie is rejected with 20016; uc without sc passes and
        // simply sends neither.
        if (!TextUtils.isEmpty(sc) && TextUtils.isEmpty(uc)) {
            mListener.onLoginError(10002, 20016, null, null);
            return;
        }

        final UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, "UserIntf.login");
        rpc.params("username", trimmedUser);

        if (!TextUtils.isEmpty(passwd)) {
            rpc.params("password", MD5Util.getMD5code(passwd));
        }

        if (!TextUtils.isEmpty(smscode)) {
            rpc.params("smscode", smscode);
        }

        // Empty fields falls back to the same default list that the overloads pass.
        if (TextUtils.isEmpty(fields)) {
            fields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        rpc.params("fields", fields);
        rpc.params("sec_type", secType);

        rpc.params("head_type", headType);
        rpc.params("is_keep_alive", "1");

        // None of the public overloads here pass true, so they never send ignore_captcha.
        if (ingoreCaptcha) {
            rpc.params("ignore_captcha", "1");
        }

        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            rpc.params("sc", sc);
            rpc.params("uc", uc);
        }

        new AsyncStringPostRequestWrapper(mContext, rpc) {

            @Override
            protected void dataArrival(String data) {
                // Passes the wrapper's cookies, which dealLoginData needs for its updateUserCookie
                // step.
                dealLoginData(trimmedUser, data, getCookie());
            }

            @Override
            public void exceptionCaught(Exception e) {
                int errorCode = 20107;
                if (e instanceof HttpRequestException) {
                    errorCode = ((HttpRequestException) e).getErrorCode();
                }
                mListener.onLoginError(10001, errorCode, e.getMessage(), null);
            }
        }.execute();
    }

    /**
     * 登录
     * @param user  帐号
     * @param passwd    密码
     */
    public final void login(final String user, final String passwd) {
        login(user, passwd, null, null);
    }

    /**
     * 登录
     * @param user  帐号
     * @param passwd    密码
     * @param sc    图片验证码校验码
     * @param uc    图片验证码验证cookie
     */
    public final void login(final String user, final String passwd, final String sc, final String uc) {
        login(user, passwd, sc, uc, "s", "bool", "qid,username,nickname,loginemail,head_pic,mobile");
    }

    /**
     * 登录
     * @param user  帐号
     * @param passwd    密码
     * @param sc    图片验证码校验码
     * @param uc    图片验证码验证cookie
     * @param headType    user里面head_pic头像类型
     */
    public final void login(final String user, final String passwd, final String sc, final String uc,
        final String headType){
        login(user, passwd, sc, uc, headType, "bool", "qid,username,nickname,loginemail,head_pic,mobile");
    }

    public final void login(final String user, final String passwd, final String sc, final String uc,
                      final String headType, String secType, String fields) {
        // Password login: smscode is "", so only the MD5 password is sent.
        login(user, passwd, "", sc, uc, false, headType, secType, fields);
    }

    /**
     * 登录
     * @param user  帐号
     * @param smscode    短信验证码
     */
    public final void loginBySmsCode(final String user, final String smscode) {
        loginBySmsCode(user, smscode, null, null);
    }

    public final void loginBySmsCode(final String user, final String smscode, final String sc,
                               final String uc) {
        loginBySmsCode(user, smscode, sc, uc, "s", "bool", "qid,username,nickname,loginemail,head_pic,mobile");
    }

    public final void loginBySmsCode(final String user, final String smscode, final String sc,
                               final String uc, String headType, String secType, String fields) {
        // SMS login: the password is "", so no password parameter is sent and smscode is sent
        // instead.
        login(user, "", smscode, sc, uc, false, headType, secType, fields);
    }

}
