package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** The arguments of the web page ("qihoo_account_web_view"): its title and address. */
public class WebViewPageHelper {
    public static Bundle generateBundle(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        return bundle;
    }

    /** Opens the address outside the pages, in the device's browser. */
    public static void openBrowser(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // no browser: the page stays as it is
        }
    }
}
