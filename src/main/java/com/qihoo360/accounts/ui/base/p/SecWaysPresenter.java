/*
 * Fetches the logged-in account's security ways once when the page is created, then shows its
 * login e-mail and security e-mail, each with an action that opens e-mail verification. The Q and
 * T from the arguments authenticate the request. The answer's vt and both addresses are kept in
 * fields that showWays reads on each resume, and again when the answer arrives. The verification
 * page receives the original arguments, plus the e-mail, its type, a tips text, and the vt under
 * its own key.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.ISecWaysView;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The security ways of a logged-in account (AccountToken.getSecWays): its e-mail addresses. Picking
 * one opens the e-mail check, which carries the ways' token "vt" on to binding a mobile.
 */
public class SecWaysPresenter extends AbsBasePresenter<ISecWaysView> {

    private Bundle mArgs;
    private HashMap<String, String> mQT;
    private String mVt;
    private String mLoginEmail;
    private String mSecEmail;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        mArgs = args;
        String q = args.getString("qihoo_account_q");
        String t = args.getString("qihoo_account_t");
        // Both cookies must be present. Otherwise mQT stays null and the request is made with that
        // null cookie map.
        if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
            mQT = new HashMap<String, String>();
            mQT.put("Q", q);
            mQT.put("T", t);
        }
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcError(int what, int errorType, String errorMessage, RpcResponseInfo info) {
                // The answer may arrive after the page is gone, and then nothing is shown.
                if (mActivity != null) {
                    ToastManager.getInstance().showToast(mActivity,
                            ErrorMessageManager.getErrorMessage(mActivity, what, errorType, errorMessage));
                }
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                JSONObject json = info.getJsonObject();
                // With org.json, a missing key yields an empty string here rather than null.
                mVt = json.optString("vt");
                mLoginEmail = json.optString("login_email");
                mSecEmail = json.optString("sec_email");
                if (mView != null) {
                    showWays();
                }
            }
        }).request("AccountToken.getSecWays", null, mQT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-shows the ways with whatever values the fields hold at this point.
        showWays();
    }

    private void showWays() {
        mView.showLoginEmailView(mLoginEmail, verify(mLoginEmail, "loginEmail"));
        mView.showSecEmailView(mSecEmail, verify(mSecEmail, "secEmail"));
    }

    private UserActionCallback verify(final String email, final String type) {
        return new UserActionCallback() {
            @Override
            public void call() {
                // The page's arguments are copied so the additions stay off mArgs and each tap
                // starts from the same base.
                Bundle next = new Bundle(mArgs);
                next.putAll(VerifySecWayEmailPresenter.generateArgsBundle(email, type,
                        ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_sec_way_verify_tips)));
                // The vt is read when the user taps, so it is whatever the last answer set.
                next.putString("qihoo_account_sec_ways_vt", mVt);
                showView("qihoo_account_verify_sec_way_email", next);
            }
        };
    }
}
