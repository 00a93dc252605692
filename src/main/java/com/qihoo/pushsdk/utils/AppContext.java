package com.qihoo.pushsdk.utils;

import android.content.Context;

/** The push SDK's application context, set when its services start. */
public class AppContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContext.context = context == null ? null : context.getApplicationContext();
    }
}
