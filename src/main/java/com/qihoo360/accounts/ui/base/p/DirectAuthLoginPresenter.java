/*
 * Runs a direct third-party auth login whose type comes from the creation bundle, reusing the
 * parent's auth and complete-info flow. Every cancel callback and every unhandled login error
 * finishes the screen with RESULT_CANCELED. When the server asks for more user info, the creation
 * bundle is extended with the complete-info arguments and passed to one of three completion views
 * chosen by mailList.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.FirstRun;
import com.qihoo360.accounts.ui.base.tools.ToastManager;

/**
 * 直接认证登录Presenter
 *
 */
public class DirectAuthLoginPresenter extends AuthLoginByAutoCompleteInfoPresenter {


    private FirstRun mFirstRun = new FirstRun();
    private String mLoginType;
    private Bundle mBundle;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Dialog cancellation only exits the screen when the parent's isClosedDialog flag is not
        // set.
        if (!isClosedDialog && mActivity != null) {
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onCancel(UserTokenInfo userTokenInfo) {
        super.onCancel(userTokenInfo);
        if (mActivity != null) {
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onCancel(String message) {
        super.onCancel(message);
        if (mActivity != null) {
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The creation bundle is kept so onNeedCompleteInfo can add arguments to it and forward it
        // to the next view.
        mBundle = savedInstanceState;

        String loginType = savedInstanceState.getString("qihoo_accounts_auth_login_type", "");
        // A missing or empty login type ends the screen at once, and mLoginType stays null.
        if (TextUtils.isEmpty(loginType)) {
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
            return;
        }
        mLoginType = loginType;
    }


    @Override
    public void onLoginError(int method, int key, String message) {
        if (mActivity == null) {
            return;
        }
        closeDialog();
        // If the listener consumes the error, no toast is shown and the screen stays open.
        if (mAccountListener != null && mAccountListener.handleLoginError(method, key, message)) {
            return;
        }
        // Only this exact method and key pair is remapped to key 20024 with a local message; every
        // other error uses the server's key and message.
        if ((method == 10003 && key == 35003)) {
            //处理微信未安装返回码，目前设置为20024
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, method,
                    20024,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_wx_not_installed)));
        } else {
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, method, key, message));
        }
        // After either toast the screen always closes as cancelled.
        mActivity.exitForBack(Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onNeedCompleteInfo(String qId, String secInfo, boolean isSafeMail, String displayName, String mailList) {
        closeDialog();
        mBundle.putAll(CompleteUserInfoEnterPresenter.generateArgs(qId, secInfo, isSafeMail, displayName));
        // "0" opens the basic completion view, "1" opens the email view, and any other value falls
        // through to the enter-info view.
        if (mailList.equalsIgnoreCase("0")) {
            showView("qihoo_account_complete_user_info", mBundle);
        } else if (mailList.equalsIgnoreCase("1")) {
            showView("qihoo_account_complete_user_email_info", mBundle);
        } else {
            showView("qihoo_account_complete_user_enter_info", mBundle);
        }
    }

}
