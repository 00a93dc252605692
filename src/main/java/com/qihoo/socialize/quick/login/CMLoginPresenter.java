/*
 * Drives the one-tap login screen. onCreate fills the view with protocol links and the bundle's
 * phone number and wires the login button. A click builds a SocializeListener through the view's
 * processor, with this presenter as the AuthLoginListener. startLogin then shows a loading dialog
 * and hands off to SocializeManager under "cm_login". Results return through onLoginSuccess,
 * onLoginError or onCancel; errors and auth cancels clear the logging-in flag and close the
 * dialog.
 */
package com.qihoo.socialize.quick.login;

import android.content.DialogInterface;
import android.os.Bundle;

import com.qihoo.socialize.SocializeListener;
import com.qihoo.socialize.SocializeManager;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.p.BaseLoginPresenter;
import com.qihoo360.accounts.ui.base.p.LoginResultInterceptor;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.MobileMaskUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;
import com.qihoo360.accounts.ui.base.v.IUMCLoginView;

import java.util.Map;

public class CMLoginPresenter extends BaseLoginPresenter<IUMCLoginView> implements DialogInterface.OnCancelListener, AuthLoginListener, LoginResultInterceptor.IDealResultListener  {

    private SocializeManager authManager;
    private String authType;
    private Bundle loginBundle;
    private boolean loggingIn = false;

    /**
     * Shared by the error and auth-cancel paths: clears the flag and closes the loading dialog.
     */
    protected void resetLoginState() {
        loggingIn = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
    }

    public void startLogin(String authType, SocializeListener socializeListener) {
        // Without an activity no dialog or login can start, so the call does nothing.
        if (mActivity == null) {
            return;
        }

        loggingIn = true;
        // The dialog has no timeout and uses this presenter as its cancel listener, so a user
        // cancel lands in onCancel(DialogInterface).
        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialogWithoutTimeout(
                mActivity, 1, this);

        authManager = SocializeManager
                .getInstance(mActivity.getApplicationContext());
        authManager.login(mActivity, authType,
                socializeListener);

    }

    @Override
    public void onAuthComplete(String authType, int requestCode, Map<String, String> params) {

    }

    @Override
    public void onBindError(int gotoWhere, int errCode, String errMsg) {

    }

    @Override
    public void onBindSuccess(String username) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        loggingIn = false;

        mLoadingDialog = null;
    }

    @Override
    public void onCancel(String authType) {
        if (mActivity == null) {
            return;
        }
        resetLoginState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginBundle = savedInstanceState;

        // The same type name that CMLoginAuthenticator uses in its listener callbacks.
        authType = "cm_login";

        String licenseUrl = loginBundle.getString("qihoo_account_license_url");
        String privacyUrl = loginBundle.getString("qihoo_account_privacy_url");
        String cmUrl = "https://wap.cmpassport.com/resources/html/contract.html";
        // Three links in this order: license, privacy, then a fixed contract page.
        // Bundle.getString gives null for either bundle key that is missing.
        mView.setProtocolView(licenseUrl, privacyUrl, cmUrl);

        mView.setLoginButtonText(loginBundle.getString("qihoo_account_umc_login_phone_number"));

        mView.setLoginListener(new UserActionCallback() {

            @Override
            public void call() {
                if (mView != null) {
                    try {
                        // Any exception while building the listener or starting the login is
                        // caught and printed, so it never leaves the click handler.
                        IAuthListenerProcessor processor = mView.getAuthListener(authType);
                        SocializeListener socializeListener = processor.createAuthListener(mActivity, loginBundle, CMLoginPresenter.this);
                        startLogin(authType, socializeListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void onLoginError(int gotoWhere, int errCode, String errMsg) {
        if (mActivity == null) {
            return;
        }
        resetLoginState();

        // The account listener gets first say; if it returns true, the toast is skipped.
        if (mAccountListener != null
                && mAccountListener.handleLoginError(gotoWhere, errCode, errMsg)) {
            return;
        }

        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, gotoWhere, errCode, errMsg));
    }

    @Override
    public void onLoginSuccess(String authType, UserTokenInfo info) {
        // The token info's u field is replaced with the masked form of the bundle's phone number
        // before the shared success handling.
        String hideNumber = MobileMaskUtil.mask(loginBundle.getString("qihoo_account_umc_login_phone_number"));
        info.u = hideNumber;
        dealLoginSuccess(info);
    }

    @Override
    public void onNeedCompleteInfo(String authType, String tkSec, boolean isThirdAccout,
                                   String thirdUserId,
                                   String thirdUserName) {

    }


    @Override
    public void onNeedReBind(String openId, String authType, String headImageUrl, String displayName,
                             String caption) {

    }

    @Override
    public void onStop(String authType) {

    }
}
