/*
 * Paints the status bar of the given activity's window in the pages' background colour.
 */
package com.qihoo360.accounts.ui.tools;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo360.accounts.ui.R;

public class StatusBarUtils {
    /** Gives the status bar the pages' background colour. */
    public static void setStatusBarBackground(Activity activity) {
        Window window = activity.getWindow();
        // Translucent status must be cleared and system-bar background drawing enabled, or
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(R.color.qihoo_accounts_page_bg));
    }
}
