/*
 * Forwards a tap on the positive button to the Builder's positive listener with the dialog and
 * BUTTON_POSITIVE; the dialog is not dismissed here.
 */
package com.qihoo.wallet.plugin.dialog;

import android.content.DialogInterface;
import android.view.View;

final class DialogButtonListener implements View.OnClickListener {
    private CustomDialog dialog;
    private CustomDialog.Builder builder;

    DialogButtonListener(CustomDialog.Builder attrs, CustomDialog dlg) {
        builder = attrs;
        dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
