/*
 * Drives the screen where the user confirms a security email. onCreate reads the email, its type,
 * a vt token and optional Q/T credentials from the argument bundle, and onResume wires the view's
 * send and next actions to this presenter. The send action requests a code through
 * CommonAccount.sendEmsCode and starts the view's countdown on success. The next action checks the
 * typed code through AccountToken.checkSecWay. Each request has its own pending flag and loading
 * dialog, cleared on error, success or dialog timeout, so taps made while a request is in flight
 * are ignored. A successful check stores the returned vt in the incoming bundle and opens the
 * bind-mobile view with it.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IVerifySecWayEmailView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class VerifySecWayEmailPresenter extends AbsBasePresenter<IVerifySecWayEmailView> {

    /**
     * Set when a send-code request starts and cleared by its callbacks or by the dialog timeout;
     * doCommandSendSmsCode returns early while it is true.
     */
    private boolean mSendSmsCodePending = false;
    /**
     * Same guard as mSendSmsCodePending, for the code-check request in doVerifyEmailCode.
     */
    private boolean mVerifyPending = false;
    private AccountCustomDialog mVerifyDialog;
    private AccountCustomDialog mSendSmsCodeDialog;

    /**
     * Clears the pending flag on timeout, so the user can retry even if the RPC never answers; a
     * late callback still resets the flag and closes the dialog.
     */
    private final AccountCustomDialog.ITimeoutListener mSendSmsCodeTimeOutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            mSendSmsCodePending = false;
            dialog.dismiss();
        }
    };

    private final AccountCustomDialog.ITimeoutListener mVerifyTimeOutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            mVerifyPending = false;
            dialog.dismiss();
        }
    };
    /**
     * Q and T credentials sent with every RPC; stays null unless both values are non-empty in the
     * arguments.
     */
    private HashMap<String, String> mQT;
    private String mEmail;
    private String mEmailType;
    private String mVt;
    /**
     * The bundle given to onCreate, kept so it can be reused and extended as the arguments of the
     * next view.
     */
    private Bundle mNextBundle;

    private void closeSendSmsCodeDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mSendSmsCodeDialog);
    }

    private void closeVerifyEmailCodeDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mVerifyDialog);
    }

    private void doCommandSendSmsCode() {
        KeyboardUtil.hideSoftInput(mActivity);
        // The keyboard is hidden before this guard, so even an ignored tap closes it.
        if (mSendSmsCodePending) {
            return;
        }

        // With no email there is nothing to send: no dialog is shown and the flag stays false.
        if (TextUtils.isEmpty(mEmail)) {
            return;
        }

        // The flag is set before the dialog and the request, so a second tap during the call
        // returns at the guard above.
        mSendSmsCodePending = true;
        mSendSmsCodeDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                5, mSendSmsCodeTimeOutListener);


        (new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {

            @Override
            public void onRpcError(int what, int errorType, String errorMessage,
                                   RpcResponseInfo info) {
                // Both callbacks clear the flag and close the dialog before anything else, so the
                // next tap can send again.
                mSendSmsCodePending = false;
                closeSendSmsCodeDialog();
                Context context = mActivity;
                ToastManager.getInstance().showToast(context,
                        ErrorMessageManager.getErrorMessage(context, what, errorType,
                                errorMessage));
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                mSendSmsCodePending = false;
                closeSendSmsCodeDialog();
                mView.showSendSmsCountDown120s();
            }
        })).request("CommonAccount.sendEmsCode", new HashMap<String, String>() {{
            put("email", mEmail);
            put("vtype", mEmailType);
        }}, mQT);
    }

    private void doVerifyEmailCode() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mVerifyPending) {
            return;
        }

        final String emailCode = mView.getSmsCode();
        // CaptchaCheckUtil decides whether the typed code is acceptable; if it is not, no request
        // is made and the pending flag stays false.
        if (!CaptchaCheckUtil.isEmailCodeValidate(mActivity, emailCode)) {
            return;

        }

        mVerifyPending = true;
        mVerifyDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                3, mVerifyTimeOutListener);

        (new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {

            @Override
            public void onRpcError(int what, int errorType, String errorMessage,
                                   RpcResponseInfo info) {
                mVerifyPending = false;
                closeVerifyEmailCodeDialog();
                Context context = mActivity;
                ToastManager.getInstance().showToast(context,
                        ErrorMessageManager.getErrorMessage(context, what, errorType,
                                errorMessage));
            }

            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                mVerifyPending = false;
                closeVerifyEmailCodeDialog();
                // The cast relies on the parser given to request below, which builds a
                // VerifyResponseInfo. The fresh vt is written into the same bundle onCreate
                // received, so the next view gets the original arguments plus this token.
                mNextBundle.putString("qihoo_account_bind_mobile_vt", ((VerifyResponseInfo) info).vt);
                showView("qihoo_account_bind_mobile", mNextBundle, true);
            }
        })).request("AccountToken.checkSecWay", new HashMap<String, String>() {{
            put("vtype", mEmailType);
            put("vc", emailCode);
            // mVt is the token read from qihoo_account_sec_ways_vt in onCreate; the response
            // carries a new vt that replaces it for the next step.
            put("vt", mVt);
        }}, mQT, null, new QucRpc.RpcParserListener() {
            @Override
            public RpcResponseInfo parser(String data) {
                // Builds the response as a VerifyResponseInfo so onRpcSuccess can read vt from it.
                VerifyResponseInfo info = new VerifyResponseInfo();
                info.from(data);
                return info;
            }
        });
    }

    /**
     * Fills three of the keys onCreate reads; the vt and the Q/T keys must be added to the bundle
     * by the caller.
     */
    public static Bundle generateArgsBundle(String emailName, String emailType, String topTips) {
        Bundle args = new Bundle();
        args.putString("qihoo_account_verify_email", emailName);
        args.putString("qihoo_account_verify_email_type", emailType);
        args.putString("qihoo_account_verify_email_top_tips", topTips);
        return args;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        mNextBundle = args;
        mEmail = args.getString("qihoo_account_verify_email");
        mEmailType = args.getString("qihoo_account_verify_email_type");
        mVt = args.getString("qihoo_account_sec_ways_vt");

        String q = args.getString("qihoo_account_q");
        String t = args.getString("qihoo_account_t");
        // Q and T are used only as a pair; if either is missing, mQT stays null and the requests
        // are sent without them.
        if (!TextUtils.isEmpty(q)
                && !TextUtils.isEmpty(t)) {
            mQT = new HashMap<String, String>();
            mQT.put("Q", q);
            mQT.put("T", t);
        }

        mView.setVerifyEmailTips(args.getString("qihoo_account_verify_email_top_tips"));

    }


    @Override
    public void onDestroy() {
        // Both loading dialogs are closed before super.onDestroy, so neither outlives the screen.
        CloseDialogUtil
                .closeDialogsOnDestroy(mSendSmsCodeDialog);
        CloseDialogUtil
                .closeDialogsOnDestroy(mVerifyDialog);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(mEmail)) {
            mView.setVerifyEmail(mEmail);
        }

        // Listeners are set again on every resume, replacing earlier ones, so each tap reaches
        // this presenter's handlers.
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                doCommandSendSmsCode();
            }
        });

        mView.setNextActoin(new UserActionCallback() {
            @Override
            public void call() {
                doVerifyEmailCode();
            }
        });
    }


    /**
     * Result of AccountToken.checkSecWay; optString and optBoolean give an empty string and false
     * when a key is absent.
     */
    class VerifyResponseInfo extends RpcResponseInfo {
        String vt;
        boolean isTrust;

        @Override
        public void from(JSONObject object) {
            super.from(object);
            isTrust = object.optBoolean("istrust");
            vt = object.optString("vt");
        }
    }


}
