package com.qihoo360.accounts.ui.base.v;

import android.content.Context;

/** A host's own way to show the pages' short messages; false lets a plain toast show it. */
public interface IToast {
    boolean showToast(Context context, CharSequence message);
}
