/*
 * Hosts a `WebView` under a title bar whose loading indicator and title follow the page callbacks
 * that `WebViewPresenter` drives. Unlike the sibling screens, `onCreateView` reruns `initView` on
 * every call, even when it reuses the inflated view. Each call therefore builds a new `TitleBar`,
 * resets the title from the "title" key and shows the loading indicator again. The page callbacks
 * then act on whichever `TitleBar` was created last.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.WebViewPresenter;
import com.qihoo360.accounts.ui.base.v.IWebView;
import com.qihoo360.accounts.ui.widget.TitleBar;

@ViewPresenter(WebViewPresenter.class)
public class WebViewFragment extends ViewFragment implements IWebView {
    private View mRootView;
    private String mTitle;
    private TitleBar mTitleBar;

    private void initView(Bundle args) {
        // Both the top back button and `backView` hand navigation to the activity's back handling.
        mRootView.findViewById(R.id.qihoo_accounts_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        mTitleBar = new TitleBar(this, mRootView, args);
        mTitleBar.updateTitle(mTitle);
        // Loading is shown from the start and stays until `onPageFinished` calls `endLoading`.
        mTitleBar.showLoading();
    }

    @Override
    public void backView() {
        mActivity.onBackPressed();
    }

    @Override
    public WebView getWebView() {
        // The `WebView` is looked up in the root view on each call rather than being cached in a
        // field.
        return (WebView) mRootView.findViewById(R.id.web_view);
    }

    @Override
    public boolean isNotShowBack() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_webview, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(mRootView);
            }
        }
        // The bundle must be non-null, because the title is read from it on every call. A missing
        // "title" key yields a null title.
        mTitle = savedInstanceState.getString("title");
        initView(savedInstanceState);
        return mRootView;
    }

    @Override
    public void onPageFinished() {
        mTitleBar.endLoading();
    }

    @Override
    public void onPageStarted() {
        mTitleBar.showLoading();
    }

    @Override
    public void onUpdateTitle(String title) {
        mTitleBar.updateTitle(title);
    }

}
