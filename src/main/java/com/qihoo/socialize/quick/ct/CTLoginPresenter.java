/*
 * Drives the one-tap login screen. `onCreate` fills the view from the bundle and installs a click
 * handler. On a click, the handler gets a `SocializeListener` from the view's processor and starts
 * `SocializeManager` login for "ct_login" behind a loading dialog. Results return through the
 * `AuthLoginListener` callbacks: success masks the bundle's phone number into the token and passes
 * it to `dealLoginSuccess`, while errors close the dialog and show a toast unless the account
 * listener handles them. The `loading` flag follows the dialog's lifetime.
 */
package com.qihoo.socialize.quick.ct;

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

public class CTLoginPresenter extends BaseLoginPresenter<IUMCLoginView>
        implements DialogInterface.OnCancelListener, AuthLoginListener,
        LoginResultInterceptor.IDealResultListener {
    /**
     * Looked up again from the application context on every `startAuth`.
     */
    private SocializeManager authManager;
    private boolean loading = false;
    private String platformName;
    private Bundle argsBundle;

    /**
     * Clears the flag and closes the dialog through the shared dialog utility. Both cancel and
     * error paths use this.
     */
    protected void dismissLoading() {
        loading = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
    }

    /**
     * Returns without any callback if the activity is gone. The dialog has no timeout and passes
     * `this` as its cancel listener, so a user cancel lands in `onCancel(DialogInterface)`.
     */
    public void startAuth(String authPlugin, SocializeListener listener) {
        if (this.mActivity == null) return;
        loading = true;
        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialogWithoutTimeout(mActivity,
                1, this);
        authManager = SocializeManager.getInstance(mActivity.getApplicationContext());
        authManager.login(mActivity, authPlugin, listener);
    }

    @Override
    public void onAuthComplete(String platform, int action, Map<String, String> data) {
    }

    @Override
    public void onBindError(int errorType, int errorCode, String errorMessage) {
    }

    @Override
    public void onBindSuccess(String platform) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        loading = false;
        mLoadingDialog = null;
    }

    @Override
    public void onCancel(String platform) {
        if (mActivity == null) return;

        dismissLoading();
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        argsBundle=bundle;
        platformName="ct_login";

        String licenseUrl = bundle.getString("qihoo_account_license_url");
        String privacyUrl=bundle.getString("qihoo_account_privacy_url");
        mView.setProtocolView(licenseUrl,privacyUrl,"https://e.189.cn/sdk/agreement/detail.do?hidetop=true");
        mView.setLoginButtonText(bundle.getString("qihoo_account_umc_login_phone_number"));

        // Any exception from building the listener or starting login is caught and printed, so a
        // tap never crashes the screen.
        mView.setLoginListener(new UserActionCallback() {
            @Override
            public void call() {
                if (mView != null) {
                    try {
                        IAuthListenerProcessor processor = mView. getAuthListener(platformName);
                        SocializeListener listener = processor.createAuthListener(mActivity, argsBundle, CTLoginPresenter.this);
                        startAuth(platformName, listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public void onLoginError(int errorType, int errorCode, String errorMessage) {
        if (mActivity == null) return;
        dismissLoading();

        if (mAccountListener == null || !mAccountListener.handleLoginError(errorType, errorCode, errorMessage)) {
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, errorType, errorCode, errorMessage));
        }
    }

    @Override
    public void onLoginSuccess(String platform, UserTokenInfo userTokenInfo) {
        userTokenInfo.u = MobileMaskUtil.mask(argsBundle.getString("qihoo_account_umc_login_phone_number"));
        dealLoginSuccess(userTokenInfo);
    }

    @Override
    public void onNeedCompleteInfo(String accessToken, String openId, boolean mustSetInfo, String platform, String showView) {
    }

    @Override
    public void onNeedReBind(String platform, String ticket, String u, String bind, String mobile) {
    }

    @Override
    public void onStop(String platform) {
    }

}
