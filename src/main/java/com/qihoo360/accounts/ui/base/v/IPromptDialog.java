package com.qihoo360.accounts.ui.base.v;

import android.view.LayoutInflater;
import android.view.View;

/** The content of a prompt dialog: a title and a list of choices. */
public interface IPromptDialog {
    View onCreateDialogView(LayoutInflater inflater);

    void setDialogInfo(OnPromptClickListener listener, String title, String... buttons);

    interface OnPromptClickListener {
        /** which: the index of the choice. */
        void onClick(int which);
    }
}
