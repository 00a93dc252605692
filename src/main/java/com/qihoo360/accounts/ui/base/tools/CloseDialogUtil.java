package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.app.Dialog;

public class CloseDialogUtil {
    /** Closes the dialogs when a request answers, unless their activity is already gone. */
    public static void closeDialogsOnCallback(Activity activity, Dialog... dialogs) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        closeDialogsOnDestroy(dialogs);
    }

    public static void closeDialogsOnDestroy(Dialog... dialogs) {
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
