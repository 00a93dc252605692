package com.qihoo360.accounts.ui.base.tools;

import android.os.Bundle;

/** The arguments of the web page ("qihoo_account_web_view"): its title and address. */
public class WebViewPageHelper {
    public static Bundle generateBundle(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        return bundle;
    }
}
