/*
 * Runs the email-activation step of registration. About 400 ms after creation it sends one
 * activation email. The view's active action opens the mailbox for the stored email and shows a
 * dialog with three buttons: close dismisses it, cancel resends the email, and ok opens the login
 * view with the stored email name and password for auto-login and then clears both.
 * mSendingPending makes a new send do nothing while one is pending, until the reply or the loading
 * dialog's timeout clears the flag.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;

import com.qihoo360.accounts.api.auth.SendActiveEmail;
import com.qihoo360.accounts.api.auth.i.ISendActiveEmailListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.EmailActiveHelper;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IRegisterEmailActiveView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

/**
 * 注册:邮件激活
 */
public class RegisterEmailActivePresenter extends AbsBasePresenter<IRegisterEmailActiveView> implements ErrorDialogManager.ErrorDialogOnClickListener {

    /**
     * Status for which the error callback does not show the activation dialog again and only shows
     * the toast.
     */
    public static final int ERROR_CODE_SEND_ACTIVE_EMAIL_LIMIT = 1020801;
    private Dialog mRegActiveDialog;
    private AccountCustomDialog mActiveEmailSendingDialog;
    private String mMailUrl;
    /**
     * Created in onCreate for the delayed first send; its pending posts are removed in onDestroy.
     */
    private Handler mHandler;

    @Override
    public void onResume() {
        super.onResume();
        mView.setEmail(EmailActiveHelper.getEmailName(mActivity));
        mView.setActiveAction(new UserActionCallback() {
            @Override
            public void call() {
                doCommandActiveEmail();
            }
        });
    }

    private boolean mSendingPending = false;

    /**
     * Opens the mailbox URL worked out from the stored email name, then shows the activation
     * dialog, whose buttons return through onClick.
     */
    private void doCommandActiveEmail() {
        mMailUrl = EmailActiveHelper.getEmailUrl(mActivity);
        EmailActiveHelper.openEmailUrl(mActivity, mMailUrl);
        showActiveDialog();
    }

    private final ISendActiveEmailListener mSendActiveEmailListener = new ISendActiveEmailListener() {
        @Override
        public void onSendActiveEmail() {
            mSendingPending = false;
            closeSendingDialog();

        }

        @Override
        public void onSendActiveEmailError(int category, int status, String message) {
            mSendingPending = false;
            closeSendingDialog();
            if (status != ERROR_CODE_SEND_ACTIVE_EMAIL_LIMIT) {
                showActiveDialog();
            }
            String vaildMess = ErrorMessageManager.getErrorMessage(mActivity, category, status, message);
            ToastManager.getInstance().showToast(mActivity, vaildMess);
        }
    };

    /**
     * A call made while a send is pending returns without a new request. Otherwise the loading
     * dialog and the request start together, and the request uses the stored email name.
     */
    private final void doCommandSendActiveEmailAgain() {
        if (mSendingPending) {
            return;
        }
        mSendingPending = true;
        // show a loading dialog with a timeout while the email is being sent.
        mActiveEmailSendingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5, mDialogTimeoutListener);
        new SendActiveEmail(mActivity, ClientAuthKey.getInstance(), mSendActiveEmailListener).request(EmailActiveHelper.getEmailName(mActivity), "");
    }

    private final AccountCustomDialog.ITimeoutListener mDialogTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            mSendingPending = false;
        }
    };

    private final void closeActiveDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mRegActiveDialog);
    }

    private final void closeSendingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mActiveEmailSendingDialog);
    }

    /**
     * Public, so the dialogs can also be closed from outside; onDestroy calls it after clearing
     * the handler.
     */
    public final void closeDialogsOnDestroy() {
        CloseDialogUtil.closeDialogsOnDestroy(mRegActiveDialog);
        CloseDialogUtil.closeDialogsOnDestroy(mActiveEmailSendingDialog);
    }

    @Override
    public void onDestroy() {
        // Removing every pending post stops the delayed first send from running after destroy.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        closeDialogsOnDestroy();
        super.onDestroy();
    }

    /**
     * This presenter is passed as the click listener, so the dialog's buttons come back to
     * onClick.
     */
    private void showActiveDialog() {
        mRegActiveDialog = ErrorDialogManager.getInstance().showErrorDialog(mActivity, this, 6,
                10002, 20108, "");
    }

    @Override
    public void onClick(Dialog dialog, int which) {
        if (which == R.id.qihoo_accounts_dialog_close) {
            closeActiveDialog();
        } else if (which == R.id.qihoo_accounts_dialog_cancel) {
            closeActiveDialog();
            doCommandSendActiveEmailAgain();
        } else if (which == R.id.qihoo_accounts_dialog_ok) {
            closeActiveDialog();
            // The bundle is built from the stored credentials before they are cleared, so the
            // login view still gets them and submits them automatically.
            showView("qihoo_account_login_view", QihooAccountLoginPresenter.generateAutoLoginBundle(
                    EmailActiveHelper.getEmailName(mActivity), EmailActiveHelper.getEmailPwd(mActivity)), true);
            EmailActiveHelper.setEmailName(mActivity, "");
            EmailActiveHelper.setEmailPwd(mActivity, "");
        }
    }

    // 延迟后自动发送一次激活邮件
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        // The first send is automatic and goes through the same pending guard as manual resends.
        mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        doCommandSendActiveEmailAgain();
                    }
                },
                400);
    }
}
