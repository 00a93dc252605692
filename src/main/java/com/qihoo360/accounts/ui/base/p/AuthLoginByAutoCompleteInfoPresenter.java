/*
 * Connects the page's third-party login taps to SocializeManager and receives the outcome through
 * the AuthLoginListener callbacks. A tap is ignored while a login is pending or the activity is
 * gone. Otherwise the processor's executeEvent decides whether an authorization starts, and the
 * processor also creates the listener that SocializeManager reports to. startLogin shows the
 * loading dialog and hooks its cancel to this presenter. The cancel, stop, error, complete-info
 * and rebind callbacks close the dialog through closeDialog, while success records the platform
 * and hands the token on. The auth-complete and bind callbacks do nothing here.
 */
package com.qihoo360.accounts.ui.base.p;

import android.content.DialogInterface;
import android.os.Bundle;

import com.qihoo.socialize.SocializeListener;
import com.qihoo.socialize.SocializeManager;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;

import java.util.Map;

/**
 * The third-party login entries of a page: a tap on one starts its platform's authorization through
 * SocializeManager, whose result logs the account in (or, where the server asks for it, leads to
 * completing the profile, which subclasses open).
 */
public class AuthLoginByAutoCompleteInfoPresenter extends BaseLoginPresenter<IAuthLoginView>
        implements DialogInterface.OnCancelListener, AuthLoginListener {

    /** True once the loading dialog was closed by the flow rather than by the user. */
    protected boolean isClosedDialog;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        mView.setAuthClickListener(new IAuthLoginView.IAuthClickListener() {
            @Override
            public void call(String platform, IAuthListenerProcessor processor) {
                // A second tap during a pending login, or a tap after the activity is gone, is
                // dropped so no parallel authorization starts.
                if (mLoginPending || mActivity == null) {
                    return;
                }
                // When executeEvent returns false, no listener is created and no authorization is
                // started.
                if (processor.executeEvent(platform, AuthLoginByAutoCompleteInfoPresenter.this, mArgsBundle)) {
                    startLogin(platform, processor.createAuthListener(mActivity, mArgsBundle,
                            AuthLoginByAutoCompleteInfoPresenter.this));
                }
            }
        });
    }

    private void startLogin(String platform, SocializeListener listener) {
        // Reset before each attempt, so a true value left by an earlier flow's closeDialog does
        // not carry into this one.
        isClosedDialog = false;
        showLoading();
        if (mLoadingDialog != null) {
            // Registering this presenter means a user-cancelled dialog clears mLoginPending
            // through onCancel(DialogInterface), so later taps are accepted again.
            mLoadingDialog.setOnCancelListener(this);
        }
        // The manager instance is fetched with the application context, but the activity itself is
        // still passed to login.
        SocializeManager.getInstance(mActivity.getApplicationContext()).login(mActivity, platform, listener);
    }

    protected void closeDialog() {
        // Set before closeLoading, so the flag already reads true while the flow closes the
        // dialog.
        isClosedDialog = true;
        closeLoading();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached when the user cancels the loading dialog. The reference is dropped because that
        // dialog is no longer shown.
        mLoginPending = false;
        mLoadingDialog = null;
    }

    /**
     * Left empty in this presenter, as are the two bind callbacks below.
     */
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
    public void onCancel(String platform) {
        closeDialog();
    }

    @Override
    public void onLoginError(int errorType, int errorCode, String errorMessage) {
        if (mActivity == null) {
            return;
        }
        closeDialog();
        // The host's account listener can claim the error. Only an unclaimed error is shown as a
        // toast.
        if (mAccountListener != null && mAccountListener.handleLoginError(errorType, errorCode, errorMessage)) {
            return;
        }
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, errorType, errorCode, errorMessage));
    }

    @Override
    public void onLoginSuccess(String platform, UserTokenInfo userTokenInfo) {
        if (mActivity == null) {
            return;
        }
        // Marked as closed by the flow, but unlike the other outcomes the loading dialog is not
        // closed at this point.
        isClosedDialog = true;
        new LastLoginPlatformSaver(mActivity).saveData(platform);
        dealLoginSuccess(userTokenInfo);
    }

    @Override
    public void onNeedCompleteInfo(String accessToken, String openId, boolean mustSetInfo, String platform, String showView) {
        closeDialog();
    }

    @Override
    public void onNeedReBind(String platform, String ticket, String u, String bind, String mobile) {
        closeDialog();
    }

    @Override
    public void onStop(String platform) {
        closeDialog();
    }
}
