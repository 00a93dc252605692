package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;

public class DialogWidthTools {
    /** Dialogs take 85% of the screen width. */
    public static int getWidthOfDialog(Context context) {
        return (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
    }
}
