/*
 * getCaptcha posts UserIntf.getCaptcha asynchronously through UserCenterRpc. When the answer
 * arrives it is parsed into RpcResponseInfo; on success the listener gets a CaptchaData with the
 * sc value and the Base64-decoded picture bytes. Unparseable answers, server errnos and request
 * exceptions all reach onCaptchaError as a number, and each call starts a new request.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.util.Base64;

import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;

import org.json.JSONObject;

/** Fetches a captcha (UserIntf.getCaptcha): {"errno":0,"sc":..,"captcha":<base64 picture>}. */
public class Captcha {
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final ICaptchaListener mListener;

    public Captcha(Context context, ClientAuthKey authKey, ICaptchaListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    public void getCaptcha() {
        UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, "UserIntf.getCaptcha");
        new AsyncStringPostRequestWrapper(mContext, rpc) {
            @Override
            protected void dataArrival(String data) {
                RpcResponseInfo info = new RpcResponseInfo();
                // A nonzero errno is passed on as it is; a failure with errno 0, such as an answer
                // that does not parse, is reported as 20001.
                if (!info.from(data) || info.errno != 0) {
                    mListener.onCaptchaError(info.errno != 0 ? info.errno : 20001);
                    return;
                }
                JSONObject json = info.getJsonObject();
                CaptchaData captcha = new CaptchaData();
                captcha.sc = json.optString("sc");
                captcha.bytes = Base64.decode(json.optString("captcha"), Base64.DEFAULT);
                mListener.onCaptchaSuccess(captcha);
            }

            @Override
            public void exceptionCaught(Exception e) {
                // An HttpRequestException passes its own code on; any other exception becomes
                // 20107, the same code QucRpc uses in that case.
                mListener.onCaptchaError(e instanceof HttpRequestException
                        ? ((HttpRequestException) e).getErrorCode() : 20107);
            }
        }.execute();
    }
}
