/*
 * Changes the signed-in user's nickname through the "UserIntf.modifyNickName" RPC, authenticating
 * with qid and loginToken as a cookie. It reports either a bare success or a category, code and
 * message triple to an IRequestListener.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.IRequestListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

public class ModifyNickname {
    private final static String TAG = "ACCOUNT.ModifyNickname";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final IRequestListener mListener;

    public ModifyNickname(Context context, ClientAuthKey authKey, IRequestListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    public final void request(String qid, String loginToken, String nickname) {
        // Trimmed first, so a null nickname throws NullPointerException, and "   " becomes empty
        // and is rejected with 10002/20015 once the network check passes.
        nickname = nickname.trim();

        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            mListener.onRequestError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }

        if (TextUtils.isEmpty(nickname)) {
            mListener.onRequestError(10002, 20015, null);
            return;
        }

        UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, "UserIntf.modifyNickName");
        rpc.params("nickname", nickname);
        // qid and loginToken are not validated here; they go straight to rpc.cookie.
        rpc.cookie(qid, loginToken);

        new AsyncStringPostRequestWrapper(mContext, rpc) {
            @Override
            protected void dataArrival(String data) {
                GeneralInfo info = new GeneralInfo();

                // A failed parse and a non-zero errno both end in onRequestError with category
                // 10000; an empty errmsg is passed as null, not as the empty string EmailRegister
                // uses.
                if (info.from(data) && info.errno == 0) {
                    mListener.onRequestSuccess();
                } else {
                    int errCode = info.errno;
                    String errMsg = !TextUtils.isEmpty(info.errmsg) ? info.errmsg : null;
                    mListener.onRequestError(10000, errCode, errMsg);
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                // Defaults to 20107 unless the exception is an HttpRequestException with its own
                // code.
                int errorCode = 20107;
                if (e instanceof HttpRequestException) {
                    errorCode = ((HttpRequestException) e).getErrorCode();
                }
                mListener.onRequestError(10001, errorCode, e.getMessage());
            }
        }.execute();
    }
}
