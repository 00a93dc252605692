package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.v.IErrorDialog;

/** Shows an error in a dialog with a confirm button; the listener hears the id of the view tapped. */
public class ErrorDialogManager {
    private static final ErrorDialogManager INSTANCE = new ErrorDialogManager();
    private Class<? extends IErrorDialog> mErrorDialog;

    public static ErrorDialogManager getInstance() {
        return INSTANCE;
    }

    public void setErrorDialog(Class<? extends IErrorDialog> dialogClass) {
        mErrorDialog = dialogClass;
    }

    /** dialogType: the dialog's look (1: one button); errorType, errorCode and message make the text. */
    public Dialog showErrorDialog(Activity activity, final ErrorDialogOnClickListener listener, int dialogType,
                                  int errorType, int errorCode, String message) {
        return showEmphaticContentErrorDialog(activity, listener, dialogType, errorType, errorCode,
                activity == null ? null : ErrorMessageManager.getErrorMessage(activity, errorType, errorCode, message));
    }

    /** The same dialog with a message of the caller's own, styled text (e.g. the account in colour). */
    public Dialog showEmphaticContentErrorDialog(Activity activity, final ErrorDialogOnClickListener listener,
                                                 int dialogType, int errorType, int errorCode, CharSequence message) {
        if (activity == null) {
            return null;
        }
        return show(activity, "", message,
                ResourceReadUtils.getString(activity, R.string.qihoo_accounts_dialog_error_btn_confirm), listener);
    }

    /** A title and a message with a confirm (which 0) and a cancel (which 1, the close button). */
    public Dialog showErrorDialog(Activity activity, String title, CharSequence message, final OnDialogClickEvent listener,
                                  String confirm, String cancel) {
        Dialog dialog = show(activity, title, message, confirm, new ErrorDialogOnClickListener() {
            @Override
            public void onClick(Dialog dialog, int which) {
                listener.onClick(dialog, which == R.id.qihoo_accounts_dialog_ok ? 0 : 1);
            }
        });
        if (dialog != null) {
            ((TextView) dialog.findViewById(R.id.qihoo_accounts_dialog_close)).setText(cancel);
        }
        return dialog;
    }

    private Dialog show(Activity activity, String title, CharSequence message, String button,
                        final ErrorDialogOnClickListener listener) {
        if (activity == null || activity.isFinishing() || mErrorDialog == null) {
            return null;
        }
        IErrorDialog content;
        try {
            content = mErrorDialog.newInstance();
        } catch (Exception e) {
            return null;
        }
        final Dialog dialog = new Dialog(activity, R.style.qihoo_accounts_dialog_style);
        dialog.setContentView(content.onCreateDialogView(activity.getLayoutInflater()));
        content.setDialogInfo(new IErrorDialog.OnErrorDialogClickListener() {
            @Override
            public void onClick(int which) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        }, title, message, button);
        dialog.getWindow().setLayout(DialogWidthTools.getWidthOfDialog(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        return dialog;
    }

    /** Asks whether to bind a mobile number that another account holds (dialogType 11): OK moves it here. */
    public Dialog showCountDownErrorDialog(Activity activity, ErrorDialogOnClickListener listener, int dialogType) {
        return showErrorDialog(activity, listener, dialogType, 10000, 0,
                ResourceReadUtils.getString(activity, R.string.qihoo_accounts_dialog_error_mobile_bound));
    }

    public interface ErrorDialogOnClickListener {
        void onClick(Dialog dialog, int which);
    }
}
