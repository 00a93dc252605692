/*
 * Inflates the error layout once, and setDialogInfo fills it, so onCreateDialogView has to run
 * first. The confirm and close buttons share one click handler that passes the tapped view's id to
 * the listener, so the listener tells them apart by R.id.
 */
package com.qihoo360.accounts.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.v.IErrorDialog;

/** An error: title, message, a confirm button and a close button. */
public class ErrorDialog implements IErrorDialog {
    private View mView;

    @Override
    public View onCreateDialogView(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.qihoo_accounts_dialog_error, null);
        return mView;
    }

    @Override
    public void setDialogInfo(final OnErrorDialogClickListener listener, String title, CharSequence message, String button) {
        TextView titleView = (TextView) mView.findViewById(R.id.qihoo_accounts_dialog_title);
        titleView.setText(title);
        // A null or empty title hides the title view instead of leaving a blank line above the
        // message.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) mView.findViewById(R.id.qihoo_accounts_dialog_message)).setText(message);
        TextView confirm = (TextView) mView.findViewById(R.id.qihoo_accounts_dialog_ok);
        confirm.setText(button);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With confirm tapped the listener gets R.id.qihoo_accounts_dialog_ok, and with
                // close R.id.qihoo_accounts_dialog_close.
                listener.onClick(v.getId());
            }
        };
        confirm.setOnClickListener(click);
        mView.findViewById(R.id.qihoo_accounts_dialog_close).setOnClickListener(click);
    }
}
