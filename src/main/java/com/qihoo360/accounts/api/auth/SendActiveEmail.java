/*
 * Asks the account service to send an activation email for an account and reports the outcome
 * through the listener given at construction. request checks connectivity and a non-blank account
 * locally, then posts a "CommonAccount.sendActiveEmail" call asynchronously. The reply is parsed
 * into a GeneralInfo, and an errno of zero counts as success.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.ISendActiveEmailListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

public class SendActiveEmail {

    private static final String TAG = "ACCOUNT.SendActiveEmail";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final ISendActiveEmailListener mListener;

    public SendActiveEmail(Context context, ClientAuthKey authKey, ISendActiveEmailListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    public final void request(String account, String destUrl) {
        // A null account throws here. Trimming first means an all-whitespace account counts as
        // empty below.
        account = account.trim();
        // The network check runs before the account check, so being offline with a blank account
        // reports 10001/20100.
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            mListener.onSendActiveEmailError(10001, 20100, null);
            return;
        }
        if (TextUtils.isEmpty(account)) {
            mListener.onSendActiveEmailError(10002, 20015, null);
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, "CommonAccount.sendActiveEmail");
        rpc.params("account", account).params("type", "").params("destUrl", destUrl);

        AsyncStringPostRequestWrapper wrapper = new AsyncStringPostRequestWrapper(mContext, rpc) {
            @Override
            protected void dataArrival(String result) {
                GeneralInfo info = new GeneralInfo();
                // A reply that fails to parse also takes the error branch, carrying whatever errno
                // the info object holds.
                if (info.from(result) && info.errno == 0) {
                    mListener.onSendActiveEmail();
                } else {
                    mListener.onSendActiveEmailError(10000, info.errno,
                            TextUtils.isEmpty(info.errmsg) ? null : info.errmsg);
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                // Exceptions that are not HttpRequestException fall back to 20107, while HTTP
                // failures carry their own code.
                int errno = 20107;
                if (e instanceof HttpRequestException) {
                    errno = ((HttpRequestException) e).getErrorCode();
                }
                mListener.onSendActiveEmailError(10001, errno, e.getMessage());
            }
        };

        // The outcome arrives only through the listener callbacks, not as a return value.
        wrapper.execute();
    }

}
