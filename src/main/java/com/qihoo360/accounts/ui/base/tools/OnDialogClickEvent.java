package com.qihoo360.accounts.ui.base.tools;

import android.app.Dialog;

/** Hears a choice in a prompt dialog: which is the index of the choice. */
public class OnDialogClickEvent {
    public void onClick(Dialog dialog, int which) {
    }
}
