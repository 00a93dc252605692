/*
 * Supplies the progress dialog's view and sets its message; onCreateDialogView must run before
 * setDialogInfo, because it is what finds the text view.
 */
package com.qihoo360.accounts.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.v.IDoingDialog;

/** The "working..." dialog: a spinner and a message. */
public class DoingDialog implements IDoingDialog {
    private TextView mMessage;

    @Override
    public View onCreateDialogView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.qihoo_accounts_dialog_doing, null);
        mMessage = (TextView) view.findViewById(R.id.qihoo_accounts_dialog_doing_text);
        return view;
    }

    @Override
    public void setDialogInfo(String message) {
        mMessage.setText(message);
    }
}
