/*
 * Stores the address, mail-site link and password for the e-mail activation page in one private
 * preferences file, under the keys "name", "url" and "pwd". Each getter returns "" for a key that
 * was never set. openEmailUrl hands a link to whatever app handles ACTION_VIEW, and it works from
 * any Context.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

/** Keeps what the e-mail activation page needs: the address, its mail site and the password to log in again. */
public class EmailActiveHelper {
    private static final String SP_NAME = "qihoo_accounts_email_active";

    public static void setEmailName(Context context, String name) {
        // commit writes to disk before returning, unlike apply, so a getter called right after
        // this sees the new value; the same holds for the other two setters.
        prefs(context).edit().putString("name", name).commit();
    }

    public static void setEmailUrl(Context context, String url) {
        prefs(context).edit().putString("url", url).commit();
    }

    public static void setEmailPwd(Context context, String pwd) {
        prefs(context).edit().putString("pwd", pwd).commit();
    }

    public static String getEmailName(Context context) {
        // A key that was never written reads as "", so callers test for empty rather than null;
        // the same holds for the url and pwd getters.
        return prefs(context).getString("name", "");
    }

    public static String getEmailUrl(Context context) {
        return prefs(context).getString("url", "");
    }

    public static String getEmailPwd(Context context) {
        return prefs(context).getString("pwd", "");
    }

    /** Opens the mail site in the browser; with none known, nothing opens. */
    public static void openEmailUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the
        // browser; without it startActivity from such a context throws.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // With no app able to view the link, ActivityNotFoundException is caught and the call
            // does nothing.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no browser
        }
    }

    /**
     * Android keeps one SharedPreferences object per file name, so calling this on every access
     * reuses the same object.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
