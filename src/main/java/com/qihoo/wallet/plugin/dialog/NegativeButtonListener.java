package com.qihoo.wallet.plugin.dialog;

import android.content.DialogInterface;
import android.view.View;

/**
 * Forwards a click to the builder's negative listener, read at click time; it does not dismiss the
 * dialog itself.
 */
final class NegativeButtonListener implements View.OnClickListener {
    private CustomDialog dialog;
    private CustomDialog.Builder builder;

    NegativeButtonListener(CustomDialog.Builder attrs, CustomDialog dlg) {
        builder = attrs;
        dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
