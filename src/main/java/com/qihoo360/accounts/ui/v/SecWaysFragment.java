/*
 * Shows the second-step verification screen as a list of email-based ways, one row per kind.
 * onCreateView builds the title and the container once and empties the container on every call.
 * Each show method then adds its row again, but only when it gets a non-empty email. Each kind
 * caches a single row object that is created on first use and reused afterwards.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.SecWaysPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.ISecWaysView;
import com.qihoo360.accounts.ui.widget.SecWayView;
import com.qihoo360.accounts.ui.widget.TitleBar;

/**
 * @Description: 二级验证页面
 */
@ViewPresenter(SecWaysPresenter.class)
public class SecWaysFragment extends ViewFragment implements ISecWaysView {

    private TextView mSecWaysTips;
    private View mRootView;
    private LinearLayout mSecWaysContainer;
    private SecWayView mLoginEmailView;
    /**
     * Row objects are created lazily and kept, so an email is rebound with update rather than
     * rebuilt.
     */
    private SecWayView mSecEmailView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        if (mRootView == null) {
            // 视图未初始化，则初始化并显示第一屏
            mRootView = inflater.inflate(R.layout.view_fragment_sec_ways, container, false);
            initViews(args);
        } else {
            // 视图已经初始化，则移除已有的parent，因为可能存在多次切换出来的情况
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        // Runs on every call, the first one included, so rows shown earlier are detached and not
        // duplicated when the show methods add them again. Calling the same show method twice
        // without this step would add a view that is already attached, which Android rejects.
        mSecWaysContainer.removeAllViews();
        return mRootView;
    }

    @Override
    public void showLoginEmailView(String email, UserActionCallback listener) {
        // A null or empty email adds no row and leaves any row already shown in place.
        if (TextUtils.isEmpty(email)) {
            return;
        }
        if (mLoginEmailView == null) {
            mLoginEmailView = new SecWayView(mActivity, mSecWaysContainer);
        }
        // Icon, label, email and callback are all rebound on each call, so a reused row shows only
        // the latest values.
        mLoginEmailView.update(R.drawable.qihoo_accounts_email, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_sec_ways_login_email), email, listener);
        addView(mLoginEmailView);
    }

    @Override
    public void showSecEmailView(String email, UserActionCallback listener) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        if (mSecEmailView == null) {
            mSecEmailView = new SecWayView(mActivity, mSecWaysContainer);
        }
        mSecEmailView.update(R.drawable.qihoo_accounts_email, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_sec_ways_sec_email), email, listener);
        addView(mSecEmailView);
    }

    private void addView(SecWayView secWayView) {
        // The row's view is what is placed in the container; the row object itself stays cached in
        // its field.
        View child = secWayView.getRootView();
        mSecWaysContainer.addView(child);
    }

    private void initViews(Bundle args) {
        TitleBar title = new TitleBar(this, mRootView, args);
        title.updateTitle(R.string.qihoo_accounts_sec_ways_title);
        // onCreateView uses this container right after initViews, so it must be assigned here on
        // first inflation.
        mSecWaysContainer = (LinearLayout) mRootView.findViewById(R.id.sec_ways_container);
        mSecWaysTips = (TextView) mRootView.findViewById(R.id.sec_ways_tips);
        mSecWaysTips.setText(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_tips_sec_ways));
    }
}
