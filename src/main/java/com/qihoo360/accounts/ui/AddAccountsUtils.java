package com.qihoo360.accounts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.qihoo360.accounts.ui.base.p.WebViewPresenter;
import com.qihoo360.accounts.ui.base.tools.WebViewPageHelper;
import com.qihoo360.accounts.ui.tools.LoginPageActivityTools;

/**
 * Opens the account SDK's pages from a host app.
 */
public class AddAccountsUtils {

    /**
     * Opens the web page ("qihoo_account_web_view") at url with the account's qid, Q and T, for a
     * result: the page's callbacks (WebViewPresenter.RESULT_CODE_*) come back to the fragment, or
     * without one to the activity, under requestCode.
     */
    public static void toWebPage(Activity activity, Fragment fragment, int requestCode, String title, String url,
                                 String qid, String q, String t) {
        Bundle args = WebViewPageHelper.generateBundle(title, url);
        args.putString(WebViewPresenter.KEY_QID, qid);
        args.putString(WebViewPresenter.KEY_COOKIE_Q, q);
        args.putString(WebViewPresenter.KEY_COOKIE_T, t);
        args.putString("qihoo_account_first_page", "qihoo_account_web_view");
        Intent intent = new Intent(activity, LoginPageActivityTools.getLoginPageActivity(true)).putExtras(args);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
