/*
 * Builds the "working..." dialog of a request from a content class registered once with
 * setDoingDialog. Until a class is registered, or when the activity is null or finishing, both
 * show methods return null. showDoingDialog arms a 60-second timeout and leaves the dialog
 * non-cancelable. showDoingDialogWithoutTimeout passes timeout 0, so no timeout is set, then makes
 * the dialog cancelable and attaches the cancel listener. Callers keep the returned dialog so they
 * can dismiss it later.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.v.IDoingDialog;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

/** Shows the "working..." dialog of a request; it gives up after a minute. */
public class LoadingDialogManager {
    private static final LoadingDialogManager INSTANCE = new LoadingDialogManager();
    /**
     * 60 * 1000 = 60000 ms; the L keeps the product a long.
     */
    private static final long TIMEOUT = 60 * 1000L;
    /**
     * Shared by every caller through the singleton; a fresh instance of the class is built for
     * each dialog.
     */
    private Class<? extends IDoingDialog> mDoingDialog;

    public static LoadingDialogManager getInstance() {
        return INSTANCE;
    }

    public void setDoingDialog(Class<? extends IDoingDialog> dialogClass) {
        mDoingDialog = dialogClass;
    }

    /** The dialog of a step that waits on the user or a carrier: no timeout, and the user may cancel it. */
    public AccountCustomDialog showDoingDialogWithoutTimeout(Activity activity, int type,
                                                             DialogInterface.OnCancelListener listener) {
        // Timeout 0 fails the timeout > 0 test in show, so no timer is armed.
        AccountCustomDialog dialog = show(activity, type, null, 0);
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(listener);
        }
        return dialog;
    }

    /** type: what runs (1 a login, 9 a captcha fetch, ...), which picks the message. */
    public AccountCustomDialog showDoingDialog(Activity activity, int type, AccountCustomDialog.ITimeoutListener listener) {
        return show(activity, type, listener, TIMEOUT);
    }

    private AccountCustomDialog show(Activity activity, int type, AccountCustomDialog.ITimeoutListener listener, long timeout) {
        if (activity == null || activity.isFinishing() || mDoingDialog == null) {
            return null;
        }
        IDoingDialog content;
        try {
            // newInstance needs an accessible no-arg constructor; any failure returns null, and
            // the caller gets no dialog.
            content = mDoingDialog.newInstance();
        } catch (Exception e) {
            return null;
        }
        AccountCustomDialog dialog = new AccountCustomDialog(activity, R.style.qihoo_accounts_dialog_style);
        // Back presses and outside taps do not close the dialog; only the no-timeout variant turns
        // this off afterwards.
        dialog.setCancelable(false);
        dialog.setContentView(content.onCreateDialogView(activity.getLayoutInflater()));
        // Type 1 gets the login message; every other type gets the default message.
        content.setDialogInfo(ResourceReadUtils.getString(activity, type == 1
                ? R.string.qihoo_accounts_doing_login : R.string.qihoo_accounts_doing_default));
        // Set after setContentView, so the window is 85% of the screen width and as tall as its
        // content.
        dialog.getWindow().setLayout(DialogWidthTools.getWidthOfDialog(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
        if (timeout > 0) {
            dialog.setTimeout(timeout, listener);
        }
        dialog.show();
        return dialog;
    }
}
