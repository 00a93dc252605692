/*
 * Common login presenter. It shows a loading dialog while a login is pending and closes it on
 * every result. Successes go either to the caller's IAccountListener or to the activity, and
 * errors become toasts. The listener read from the launch bundle gets the first chance at both
 * success and error, and a true return skips the default handling. dealLoginSuccess, used by
 * subclasses, hands a result to a lazily created LoginResultInterceptor that reports back through
 * this class as its listener and also receives onActivityResult.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import org.json.JSONObject;

public class BaseLoginPresenter<T> extends AbsBasePresenter<T> implements LoginResultInterceptor.IDealResultListener {

    /**
     * A remaining-attempts count up to this bound replaces the error message. Larger counts keep
     * the server's message.
     */
    private final int PWD_MAX_ERROR_COUNT = 5;
    protected AccountCustomDialog mLoadingDialog;
    /**
     * True between showLoading and closeLoading.
     */
    protected boolean mLoginPending;
    protected IAccountListener mAccountListener;
    protected Bundle mArgsBundle;
    private LoginResultInterceptor mLoginInterceptor;
    /**
     * The timeout only closes the loading dialog and clears the pending flag. It does not leave
     * the screen.
     */
    protected AccountCustomDialog.ITimeoutListener mDialogTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            closeLoading();
        }
    };

    @Override
    public void closeLoading() {
        mLoginPending = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
    }

    protected void dealLoginSuccess(UserTokenInfo response) {
        // Created once on the first call and kept, so that later onActivityResult calls reach the
        // same instance.
        if (mLoginInterceptor == null) {
            mLoginInterceptor = new LoginResultInterceptor(mActivity, this);
        }
        mLoginInterceptor.dealLoginResult(response);
    }

    protected void handleLoginError(int errorType, int errorCode, String errorMessage, JSONObject resultData, int dialogCloseError) {
        //协同回调处理调用方业务
        if (mAccountListener != null && mAccountListener.handleLoginError(errorType, errorCode, errorMessage)) {
            return;
        }
        // For code 5009 with result data, restTimes is read as a string with a default of "-1",
        // and a non-numeric value leaves -1. For example, "3" gives pwd_error_first + 3 +
        // pwd_error_last, while "8" or "-1" keeps the original message.
        if (errorCode == 5009 && resultData != null) {
            int restTimes = -1;
            try {
                String restTimesStr = resultData.optString("restTimes", "-1");
                restTimes = Integer.parseInt(restTimesStr);
            } catch (Exception e) {
            }
            //大于最大错误次数处理为系统通用错误
            if (restTimes <= PWD_MAX_ERROR_COUNT && restTimes >= 0) {
                //用户名密码错误，拼装剩余次数提示
                errorMessage = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_pwd_error_first)
                        + restTimes + ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_pwd_error_last);
            }
            // A dialogCloseError of 0 or 1 shows the toast, and larger values suppress it. onError
            // always passes 0.
            if (dialogCloseError <= 1) {
                //Toast提示错误信息
                ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity,
                        errorType, errorCode, errorMessage));
            }
        }
        // Code 5009 without result data matches neither branch, so no toast is shown.
        if (errorCode != 5009) {
            //Toast提示错误信息
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity,
                    errorType, errorCode, errorMessage));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only after a dealLoginSuccess call has created the interceptor.
        if (mLoginInterceptor != null) {
            mLoginInterceptor.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancel(UserTokenInfo reason) {

    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        mArgsBundle = args;
        try {
            // A missing key gives null. A value of another type, or a null args, throws inside the
            // try, and the catch then leaves the listener null.
            mAccountListener = (IAccountListener) args.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }
    }

    @Override
    public void onDestroy() {
        CloseDialogUtil.closeDialogsOnDestroy(mLoadingDialog);
        super.onDestroy();
    }

    @Override
    public void onError(int errorType, int errorCode, String errorMessage, JSONObject resultDataJson) {

        handleLoginError(errorType, errorCode, errorMessage, resultDataJson, 0);
    }

    @Override
    public void onSuccess(UserTokenInfo response) {
        // Every path in this method calls closeLoading before returning, so the pending flag and
        // the dialog are always cleared.
        if (response == null) {
            closeLoading();
            return;
        }
        //协同回调处理调用方业务
        if (mAccountListener != null && mAccountListener.handleLoginSuccess(mActivity, response)) {
            closeLoading();
            return;
        }
        closeLoading();
        //处理登录成功信息
        if (mActivity != null) {
            mActivity.handleLoginSuccess(response);
        }
    }

    @Override
    public void showLoading() {
        // The dialog with id 1 uses mDialogTimeoutListener, so a timeout clears this flag again
        // through closeLoading.
        mLoginPending = true;
        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
            1, mDialogTimeoutListener);
    }
}
