package com.qihoo360.accounts.ui.base.v;

import android.view.LayoutInflater;
import android.view.View;

/** The content of an error (or toast-like) dialog: a title, a message and one button. */
public interface IErrorDialog {
    View onCreateDialogView(LayoutInflater inflater);

    void setDialogInfo(OnErrorDialogClickListener listener, String title, CharSequence message, String button);

    interface OnErrorDialogClickListener {
        /** which: the id of the view tapped. */
        void onClick(int which);
    }
}
