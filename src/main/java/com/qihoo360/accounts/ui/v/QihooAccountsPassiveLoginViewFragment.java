/*
 * Shows a passive login screen with a title, an optional subtitle and a set of auth entries chosen
 * by a string in the args. All three values are read from the args once, when the view is first
 * inflated, and the root view is then reused on later onCreateView calls. The fragment is also a
 * click listener whose click switches to the account-name login view.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.PassiveAuthLoginPresenter;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.widget.PassiveInputView;
import com.qihoo360.accounts.ui.widget.TitleBar;

/**
 * @Description: 被动登陆页面
 */
@ViewPresenter(PassiveAuthLoginPresenter.class)
public class QihooAccountsPassiveLoginViewFragment extends ViewFragment implements View.OnClickListener, IAuthLoginView {

    private View mRootView;
    private PassiveInputView mPassiveInputView;
    private String mTitle;
    private String mSubTitle;
    private String mShowItems;

    @Override
    public void onClick(View view) {
        // Switches to the account login view with null args, so nothing from this screen's bundle
        // is forwarded.
        showView("qihoo_account_login_view", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        if (mRootView == null) {
            // 被显示的View的View没有初始化，则初始化并显示第一屏
            mRootView = inflater.inflate(R.layout.view_fragment_passive_login, container, false);
            // initParams must run first, because initView reads the title, subtitle and item
            // fields that it fills.
            initParams(args);
            initView(args);
        } else {
            // 被显示的View的View已经初始化，则移除已有的parent，因为可能存在多次切换出来的情况
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setAuthClickListener(IAuthClickListener listener) {
        mPassiveInputView.setAuthClickListener(listener);
    }

    private void initParams(Bundle args) {
        // A missing key leaves the field null, and that null is passed on to the title bar and the
        // input view as it is.
        mTitle = args.getString("qihoo_accounts_passive_login_title");
        mSubTitle = args.getString("qihoo_accounts_passive_login_sub_title");
        mShowItems = args.getString("qihoo_accounts_passive_login_items");
    }

    private void initView(Bundle args) {
        TitleBar title = new TitleBar(this, mRootView, args);
        title.updateTitle(mTitle);
        title.setTitleBold();
        TextView titleDes = (TextView) mRootView.findViewById(R.id.qihoo_accounts_title_des);
        titleDes.setText(mSubTitle);
        // The text is set first and the view is then removed from the layout when the subtitle is
        // null or empty, so no blank row remains.
        if (TextUtils.isEmpty(mSubTitle)) {
            titleDes.setVisibility(View.GONE);
        }
        mPassiveInputView = new PassiveInputView(this, mRootView);
        // The raw items string from the args is passed on unchanged; this class does not parse it.
        mPassiveInputView.updateView(mShowItems);
    }
}
