package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.text.TextUtils;

/**
 * The dynamic-password helper app a protected account needs. The code names no such app, so none
 * can be launched; the user gets its download page.
 */
public class QihooMsecUtil {
    public static boolean launchAppQucMsec(Activity activity) {
        return false;
    }

    public static void toDownloadQucMsecWebView(Activity activity, String downloadUrl) {
        if (activity instanceof com.qihoo360.accounts.ui.base.AppViewActivity && !TextUtils.isEmpty(downloadUrl)) {
            ((com.qihoo360.accounts.ui.base.AppViewActivity) activity).showView("qihoo_account_web_view",
                    WebViewPageHelper.generateBundle("", downloadUrl), false);
        }
    }
}
