package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps what the e-mail activation page needs: the address, its mail site and the password to log in again. */
public class EmailActiveHelper {
    private static final String SP_NAME = "qihoo_accounts_email_active";

    public static void setEmailName(Context context, String name) {
        prefs(context).edit().putString("name", name).commit();
    }

    public static void setEmailUrl(Context context, String url) {
        prefs(context).edit().putString("url", url).commit();
    }

    public static void setEmailPwd(Context context, String pwd) {
        prefs(context).edit().putString("pwd", pwd).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
