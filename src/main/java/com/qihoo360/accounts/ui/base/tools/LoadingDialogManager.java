package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.v.IDoingDialog;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

/** Shows the "working..." dialog of a request; it gives up after a minute. */
public class LoadingDialogManager {
    private static final LoadingDialogManager INSTANCE = new LoadingDialogManager();
    private static final long TIMEOUT = 60 * 1000L;
    private Class<? extends IDoingDialog> mDoingDialog;

    public static LoadingDialogManager getInstance() {
        return INSTANCE;
    }

    public void setDoingDialog(Class<? extends IDoingDialog> dialogClass) {
        mDoingDialog = dialogClass;
    }

    /** type: what runs (1 a login, 9 a captcha fetch, ...), which picks the message. */
    public AccountCustomDialog showDoingDialog(Activity activity, int type, AccountCustomDialog.ITimeoutListener listener) {
        if (activity == null || activity.isFinishing() || mDoingDialog == null) {
            return null;
        }
        IDoingDialog content;
        try {
            content = mDoingDialog.newInstance();
        } catch (Exception e) {
            return null;
        }
        AccountCustomDialog dialog = new AccountCustomDialog(activity, R.style.qihoo_accounts_dialog_style);
        dialog.setCancelable(false);
        dialog.setContentView(content.onCreateDialogView(activity.getLayoutInflater()));
        content.setDialogInfo(ResourceReadUtils.getString(activity, type == 1
                ? R.string.qihoo_accounts_doing_login : R.string.qihoo_accounts_doing_default));
        dialog.getWindow().setLayout(DialogWidthTools.getWidthOfDialog(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setTimeout(TIMEOUT, listener);
        dialog.show();
        return dialog;
    }
}
