/*
 * Builds the dialog with a title and a list of choices from a content class registered with
 * setPromptDialog. It returns null when no class is registered, when the activity is null or
 * finishing, or when the class cannot be instantiated. The content view gets the title and button
 * labels. A tap reaches the listener with the dialog and the index it reports. This code does not
 * dismiss the dialog on a tap; that is left to the listener.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.v.IPromptDialog;

/** Shows a title with a list of choices; the listener hears the index of the one tapped. */
public class PromptDialogManager {
    private static final PromptDialogManager INSTANCE = new PromptDialogManager();
    private Class<? extends IPromptDialog> mPromptDialog;

    public static PromptDialogManager getInstance() {
        return INSTANCE;
    }

    public void setPromptDialog(Class<? extends IPromptDialog> dialogClass) {
        mPromptDialog = dialogClass;
    }

    /**
     * The buttons varargs arrive as an array, in the order the choices are listed.
     */
    public Dialog showPromptDialog(Activity activity, String title, final OnDialogClickEvent listener, String... buttons) {
        if (activity == null || activity.isFinishing() || mPromptDialog == null) {
            return null;
        }
        IPromptDialog content;
        try {
            // Needs an accessible no-arg constructor; a new content object is made for each
            // dialog.
            content = mPromptDialog.newInstance();
        } catch (Exception e) {
            return null;
        }
        final Dialog dialog = new Dialog(activity, R.style.qihoo_accounts_dialog_style);
        dialog.setContentView(content.onCreateDialogView(activity.getLayoutInflater()));
        // The dialog is final so this callback can pass it to the listener.
        content.setDialogInfo(new IPromptDialog.OnPromptClickListener() {
            @Override
            public void onClick(int which) {
                listener.onClick(dialog, which);
            }
        }, title, buttons);
        // setLayout comes after setContentView and before show, giving a width of 85% of the
        // screen and a height that wraps the content.
        dialog.getWindow().setLayout(DialogWidthTools.getWidthOfDialog(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        return dialog;
    }
}
