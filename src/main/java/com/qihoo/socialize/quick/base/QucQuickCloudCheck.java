/*
 * Asks the account server which quick login types to offer. check clears the alert UI version,
 * sends the CommonAccount.getAppConfigInfo request, and reports back through QuickCheckListener. A
 * success response is read for three boolean flags, and each flag maps to one Type. An RPC error
 * is passed on as onFailure with its codes.
 */
package com.qihoo.socialize.quick.base;

import android.content.Context;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.tools.AlertUiVersion;

import java.util.HashSet;

public class QucQuickCloudCheck {
    public static void check (final Context context, final QuickCheckListener listener) {
        AlertUiVersion.setAlertUiVersion(null);
        QucRpc rpc = new QucRpc(context, ClientAuthKey.getInstance(),
                new IQucRpcListener() {
            @Override
            public void onRpcError(int errNo, int subErrno, String errMsg, RpcResponseInfo response) {
                if (listener != null) {
                    listener.onFailure(errNo, subErrno, errMsg);
                }
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo response) {
                // optBoolean gives false for a missing key, so an absent flag hides that login
                // type.
                boolean isCMShowLogin = response.getJsonObject().optBoolean("cmLoginShow");
                boolean isCTShowLogin = response.getJsonObject().optBoolean("ctLoginShow");
                boolean isCUShowLogin = response.getJsonObject().optBoolean("cuLoginShow");



                // With a null listener, the parsed flags are discarded.
                if (listener != null) {
                    HashSet<Type> types = new HashSet<Type>();
                    if (isCMShowLogin)
                        types.add(Type.CMLogin);
                    if (isCTShowLogin)
                        types.add(Type.CTLogin);
                    if (isCUShowLogin)
                        types.add(Type.CULogin);

                    // When all three flags are false, the set is empty and onNoLoginType is called
                    // instead. Otherwise onLoginTypes gets only the enabled types; for example,
                    // cmLoginShow and cuLoginShow set to true give {CMLogin, CULogin}.
                    if (!isCMShowLogin && !isCTShowLogin && !isCUShowLogin) {
                        listener.onNoLoginType();
                    } else {
                        listener.onLoginTypes(types);
                    }
                }
            }
        });
        rpc.request("CommonAccount.getAppConfigInfo", null, null,
                CoreConstant.ResponseDataType.RESPONSE_JSONOBJECT);
    }

    public enum Type {
        CTLogin,
        CMLogin,
        CULogin,
    }

    public interface QuickCheckListener {
        public void onNoLoginType();
        public void onLoginTypes(HashSet<Type> types);
        public void onFailure(int errNo, int subErrno, String errMsg);
    }
}
