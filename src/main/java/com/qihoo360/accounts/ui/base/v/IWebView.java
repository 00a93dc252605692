package com.qihoo360.accounts.ui.base.v;

import android.webkit.WebView;

/** The web page of the account pages. */
public interface IWebView {
    WebView getWebView();

    void onPageFinished();

    void onPageStarted();

    void onUpdateTitle(String title);
}
