/*
 * Runs the top bar of an account screen. It binds the back, close, help and loading views from a
 * fragment's root view, and at construction it decides which of back and close appear, from the
 * fragment's isNotShowBack answer and flags in the bundle. Back calls the fragment's backView
 * unless it is replaced. Close hides the keyboard and exits the activity. The help text opens a
 * web page view with an address from the bundle or a built-in default.
 */
package com.qihoo360.accounts.ui.widget;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.WebViewPageHelper;

public class TitleBar {
    // 主要部件
    private TextView mTitleView;
    private View mBackView;
    private View mLoading;
    private View mRootView;
    private View mRightTextView;
    private View mRightView;
    private View mCloseView;

    private RelativeLayout mTitleBarLayout;

    private boolean mIsHideCloseImg;
    private ViewFragment mViewFragment;

    private String mProblem_url;

    private long mOldClickTime = 0;

    /**
     * Both listener fields are set by Java field initializers, which run before this body, so they
     * are already non-null here even though they are declared further down.
     */
    public TitleBar(ViewFragment viewFragment, View rootView, Bundle bundle) {
        mRootView = rootView;
        mViewFragment = viewFragment;
        mTitleBarLayout = (RelativeLayout) mRootView.findViewById(R.id.qihoo_accounts_top_title_layout);
        mTitleView = (TextView) mRootView.findViewById(R.id.qihoo_accounts_top_title);
        mBackView = mRootView.findViewById(R.id.qihoo_accounts_top_back);
        mRightView = mRootView.findViewById(R.id.qihoo_accounts_top_right);
        mRightView.setOnClickListener(mRightClickListener);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewFragment.backView();
            }
        });
        mLoading = mRootView.findViewById(R.id.qihoo_accounts_top_loading);
        mRightTextView = mRootView.findViewById(R.id.qihoo_accounts_top_right_text);
        mCloseView = mRootView.findViewById(R.id.qihoo_accounts_top_close);
        mCloseView.setOnClickListener(mCloseClickListener);
        // 初始化
        if (mViewFragment.isNotShowBack() && isHideTitleBarCloseImg(bundle)) {
            mCloseView.setVisibility(View.GONE);
            mBackView.setVisibility(View.GONE);
            return;
        }

        // Past the early return, exactly one of back and close stays visible: hiding back keeps
        // close, and showing back hides close and drops its listener.
        if (mViewFragment.isNotShowBack()){
            mBackView.setVisibility(View.GONE);
            mIsHideCloseImg = false;
        } else {
            mBackView.setVisibility(View.VISIBLE);
            mIsHideCloseImg = true;
        }

        if (mIsHideCloseImg) {
            mCloseView.setVisibility(View.GONE);
            mCloseView.setOnClickListener(null);
        }

        if (bundle != null) {
            mProblem_url = bundle.getString("qihoo_account_help_url");
            // A missing key defaults to true, so only an explicit false hides the help text;
            // showLoading and endLoading later set it without reading this flag.
            boolean show_help = bundle.getBoolean("qihoo_account_show_help", true);
            if (!show_help) {
                showRightTextView(false);
            }
        }

    }

    // 关闭按钮
    private final View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shares mOldClickTime with any back handler set through setOnBackClickListener, so
            // one window covers both buttons.
            if (isFastClick()) {
                return;
            }
            if (mRootView != null) {
                KeyboardUtil.hideSoftInput(mViewFragment.getAppViewActivity(), mRootView);
            }
            mViewFragment.getAppViewActivity().exitForBack();
        }
    };
    // 获取帮助信息
    private final View.OnClickListener mRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = ResourceReadUtils.getString(mViewFragment.getAppViewActivity(),
                    R.string.qihoo_accounts_multi_bind_web_title);
            // Used unless the bundle supplied a non-empty help address.
            String problemUrl = "https://help.example/findpwdwap/customerhelper?client=app";
            if (!TextUtils.isEmpty(mProblem_url)) {
                problemUrl = mProblem_url;
            }
            Bundle bundle = WebViewPageHelper.generateBundle(title, problemUrl);
            mViewFragment.showView("qihoo_account_web_view", bundle);
        }
    };

    /**
     * 一秒内的重复点击视为快速点击
     */
    private boolean isFastClick() {
        // A click is fast when it comes 1000 ms or less after the last accepted click, and
        // rejected clicks do not move the timestamp. Example: accepted at 5000, a click at 5800
        // gives 800 and is dropped, while one at 6001 gives 1001 and is accepted and recorded.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - mOldClickTime) > 1000) {
            mOldClickTime = currentTime;
            return false;
        }
        return true;
    }

    /**
     * 顶部标题栏是否需要隐藏关闭按钮,默认不隐藏
     * 
     * @return true:隐藏，false:不隐藏
     */
    private boolean isHideTitleBarCloseImg(Bundle bundle) {
        if (bundle == null) {
            mIsHideCloseImg = false;
            return false;
        }

        // 绑定手机页面不隐藏关闭按钮
        boolean isHideCloseImgPage = !mViewFragment.getKey().equals(
                "qihoo_account_bind_mobile");
        // getBoolean returns false for missing keys, so both flags must be set explicitly and the
        // page must not be the bind-mobile page; the result is also kept in mIsHideCloseImg.
        mIsHideCloseImg = bundle.getBoolean("qihoo_account_is_full_page")
                && bundle.getBoolean("qihoo_account_is_hide_close_img")
                && isHideCloseImgPage;
        return mIsHideCloseImg;
    }

    /**
     * 控制顶部右边帮助文字的显示及点击
     */
    private void showRightTextView(boolean isShow) {
        // On the web view page the help text stays hidden and unclickable whatever isShow is. The
        // listener lives on mRightView, while visibility is toggled on mRightTextView.
        if (isShow && !mViewFragment.getKey().equals("qihoo_account_web_view")) {
            mRightTextView.setVisibility(View.VISIBLE);
            mRightView.setOnClickListener(mRightClickListener);

        } else {
            mRightTextView.setVisibility(View.GONE);
            mRightView.setOnClickListener(null);
        }
    }

    public void endLoading() {
        mLoading.setVisibility(View.GONE);
        showRightTextView(true);
    }

    public String getCurrentShowTitle() {
        return mTitleView.getText().toString();
    }

    /**
     * Replaces the constructor's handler, so this button no longer calls backView. Clicks inside
     * the debounce window are dropped, and a null listener leaves a button that only updates the
     * timestamp.
     */
    public void setOnBackClickListener(final View.OnClickListener listener) {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }else{
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }

            }
        });
    }

    public void setTitleBold() {
        TextPaint tp = mTitleView.getPaint();
        tp.setFakeBoldText(true);
    }

    public void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        showRightTextView(false);
    }

    public void updateTitle(int resId) {

        // Ids of zero or below clear the title instead of being looked up.
        if (resId > 0) {
            ResourceReadUtils.setText(mTitleView, resId);
        } else {
            mTitleView.setText("");
        }
    }

    public void updateTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        } else {
            mTitleView.setText("");
        }
    }
}
