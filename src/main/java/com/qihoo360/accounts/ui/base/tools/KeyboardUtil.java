/*
 * Hides or shows the soft keyboard through InputMethodManager. Each method returns without doing
 * anything when given a null context or view.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
    public static void hideSoftInput(Activity activity) {
        // getCurrentFocus is null when no view has focus, and then there is no keyboard to hide.
        if (activity != null && activity.getCurrentFocus() != null) {
            hideSoftInput(activity, activity.getCurrentFocus());
        }
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token ties the request to the view's window; flags 0 hide the keyboard
        // however it was opened.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void displaySoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made directly by the user.
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
