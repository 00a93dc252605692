package com.qihoo.frame.utils.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil2 {
    
    fun hideSoftInput(activity: Activity) {
        try {
            // peekDecorView can return null before the window's decor exists; the view!! below
            // then throws and is caught there.
            val view = activity.window.peekDecorView()
            hideSoftInput(activity, view)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    /**
     * A null context or view throws at the !! and, like any other error, is only printed.
     */
    fun hideSoftInput(context: Context?, view: View?) {
        try {
            (context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view!!.windowToken, 0)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
