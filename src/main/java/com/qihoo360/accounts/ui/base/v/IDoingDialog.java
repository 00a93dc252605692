package com.qihoo360.accounts.ui.base.v;

import android.view.LayoutInflater;
import android.view.View;

/** The content of the "working..." dialog shown while a request runs. */
public interface IDoingDialog {
    View onCreateDialogView(LayoutInflater inflater);

    void setDialogInfo(String message);
}
