/*
 * Builds a dialog whose choice buttons are made at run time, one per string given to
 * setDialogInfo, stacked in the layout's button column. Each button reports its index in that
 * array, so the listener maps 0, 1, ... back to the strings it passed. onCreateDialogView must run
 * first, since it keeps the inflater and root view that setDialogInfo uses.
 */
package com.qihoo360.accounts.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.v.IPromptDialog;

/** A title over a column of choices. */
public class PromptDialog implements IPromptDialog {
    private View mView;
    private LayoutInflater mInflater;

    @Override
    public View onCreateDialogView(LayoutInflater inflater) {
        mInflater = inflater;
        mView = inflater.inflate(R.layout.qihoo_accounts_dialog_prompt, null);
        return mView;
    }

    @Override
    public void setDialogInfo(final OnPromptClickListener listener, String title, String... buttons) {
        ((TextView) mView.findViewById(R.id.qihoo_accounts_dialog_title)).setText(title);
        LinearLayout choices = (LinearLayout) mView.findViewById(R.id.qihoo_accounts_dialog_buttons);
        for (int i = 0; i < buttons.length; i++) {
            // The loop index changes, so it is copied into a final local the anonymous listener
            // can capture; with buttons {"Yes", "No"} the second reports 1.
            final int which = i;
            TextView button = (TextView) mInflater.inflate(R.layout.qihoo_accounts_dialog_prompt_button, choices, false);
            button.setText(buttons[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(which);
                }
            });
            choices.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
