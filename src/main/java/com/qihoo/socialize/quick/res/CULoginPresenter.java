/*
 * Drives the quick-login screen. onCreate fills the view with protocol links and the phone number,
 * then installs a button callback that builds an auth listener and starts login through
 * SocializeManager. While a login runs, loggingIn is true and a loading dialog is shown. Results
 * come back through the AuthLoginListener methods: success puts the masked phone number into the
 * token and hands it to dealLoginSuccess, while an error or a platform cancel resets the state and
 * closes the dialog.
 */
package com.qihoo.socialize.quick.res;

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
import com.qihoo360.accounts.ui.base.v.IUMCLoginView;

import java.util.Map;

public class CULoginPresenter extends BaseLoginPresenter<IUMCLoginView>
        implements DialogInterface.OnCancelListener, AuthLoginListener, LoginResultInterceptor.IDealResultListener {

    /**
     * Fetched again on each startLogin from the application context.
     */
    private SocializeManager authHelper;
    private Bundle argsBundle;

    private String platformName;
    /**
     * Set by startLogin and cleared by resetLoginState and by dialog cancellation; the success
     * path here does not clear it.
     */
    private boolean loggingIn = false;

    protected void resetLoginState() {
        loggingIn = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
    }

    public void startLogin(String platformName, SocializeListener listener) {
        // Without an Activity there is no context for the dialog or SocializeManager, so no dialog
        // appears and no login starts.
        if (mActivity == null) {
            return;
        }
        loggingIn = true;
        // This presenter is the cancel listener, so dismissing the dialog calls
        // onCancel(DialogInterface) below.
        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialogWithoutTimeout(
                mActivity,
                1,
                this);
        authHelper = SocializeManager.getInstance(mActivity.getApplicationContext());
        authHelper.login(mActivity, platformName, listener);
    }

    @Override
    public void onAuthComplete(String platform, int act, Map<String, String> userinfo) {

    }

    @Override
    public void onBindError(int errno, int authFrom, String errmsg) {

    }

    @Override
    public void onBindSuccess(String platform1) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only local state is cleared; no call goes to authHelper, so a login already started
        // keeps running.
        loggingIn = false;
        mLoadingDialog = null;
    }

    @Override
    public void onCancel(String platform) {
        if (mActivity == null) {
            return;
        }
        // Runs the same reset as the error path but shows no message.
        resetLoginState();
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        argsBundle = args;
        // Same platform key that CuPassiveLoginItem and CuLoginAuthenticator use.
        platformName = "cu_login";
        // args must be non-null here; a missing key only yields a null URL.
        String qihoo_account_license_url = argsBundle.getString("qihoo_account_license_url");
        String qihoo_account_privacy_url = argsBundle.getString("qihoo_account_privacy_url");
        // The three URLs are passed in order: license, privacy, then a fixed terms page.
        mView.setProtocolView(qihoo_account_license_url,
                qihoo_account_privacy_url,
                "https://sdk.microwu.com/sdk-resource/terms/number_authentication.html");
        // The same bundle value is masked into the token in onLoginSuccess.
        mView.setLoginButtonText(argsBundle.getString("qihoo_account_umc_login_phone_number"));
        mView.setLoginListener(new UserActionCallback() {
            @Override
            public void call() {
                if (mView != null) {
                    try {
                        // The fragment's processor builds a CuAuthListener with this presenter as
                        // its AuthLoginListener, so RPC results return to onLoginError and
                        // onLoginSuccess. If anything here throws, the trace is printed and
                        // startLogin never runs, so no dialog is shown.
                        SocializeListener socializeListener = mView.getAuthListener(platformName).createAuthListener(mActivity, argsBundle, CULoginPresenter.this);
                        startLogin(platformName, socializeListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onLoginError(int errCode, int errno, String errMsg) {
        if (mActivity == null) {
            return;
        }
        resetLoginState();
        // If the account listener returns true it has handled the error, and no toast is shown.
        if (mAccountListener != null && mAccountListener.handleLoginError(errCode, errno, errMsg)) {
            return;
        }
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, errCode, errno, errMsg));
    }

    @Override
    public void onLoginSuccess(String platform1, UserTokenInfo userTokenInfo) {
        // Overwrites the token's u field with the masked phone number from the arguments before
        // the shared success handling.
        userTokenInfo.u = MobileMaskUtil.mask(argsBundle.getString("qihoo_account_umc_login_phone_number"));
        dealLoginSuccess(userTokenInfo);
    }

    @Override
    public void onNeedCompleteInfo(String platform1, String app_ticket, boolean scanning, String nickname, String isShow) {

    }

    @Override
    public void onNeedReBind(String platform1, String app_ticket, String u, String bind, String mobile) {

    }

    @Override
    public void onStop(String platform) {
    }
}
