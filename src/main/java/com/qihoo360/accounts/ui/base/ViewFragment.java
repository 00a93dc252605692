/*
 * A page on AppViewActivity's stack. The activity makes it by reflection and calls attach with the
 * activity, its key and whether it is first. It then asks onCreateView for its view, again each
 * time the pages above it close. attach builds the presenters @ViewPresenter lists, in order, each
 * given the activity, its jump manager and this page; the activity walks that list for lifecycle
 * calls. Navigation goes through the jump manager, so another IJump can route it.
 */
package com.qihoo360.accounts.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * One account page inside an AppViewActivity, registered under a key with addPage. It builds its
 * view in onCreateView and gets the presenters its @ViewPresenter names.
 */
public abstract class ViewFragment {
    protected AppViewActivity mActivity;
    private String mKey;
    private boolean mFirstPage;
    private int mRequestCode;
    private final List<AbsBasePresenter> mPresenters = new ArrayList<AbsBasePresenter>();

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args);

    @SuppressWarnings("unchecked")
    final void attach(AppViewActivity activity, String key, boolean firstPage) throws Exception {
        mActivity = activity;
        mKey = key;
        mFirstPage = firstPage;
        ViewPresenter presenters = getClass().getAnnotation(ViewPresenter.class);
        if (presenters != null) {
            for (Class<? extends AbsBasePresenter> type : presenters.value()) {
                // Each presenter class needs an accessible no-argument constructor; failures leave
                // attach and the activity wraps them.
                AbsBasePresenter presenter = type.newInstance();
                presenter.setActivity(activity);
                presenter.setJumpManager(activity.getJumpManager());
                presenter.setView(this);
                mPresenters.add(presenter);
            }
        }
    }

    final void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    final int getRequestCode() {
        return mRequestCode;
    }

    final List<AbsBasePresenter> getPresenters() {
        return mPresenters;
    }

    public AppViewActivity getAppViewActivity() {
        return mActivity;
    }

    public String getKey() {
        return mKey;
    }

    /** The first page shows no back button, unless the arguments ask for one. */
    public boolean isNotShowBack() {
        Bundle extras = mActivity.getIntent().getExtras();
        // The first page without extras gives true (no back button); with
        // "qihoo_account_force_show_back" true it gives false; any later page gives false.
        return mFirstPage && (extras == null || !extras.getBoolean("qihoo_account_force_show_back", false));
    }

    public void showView(String key, Bundle args) {
        showView(key, args, false);
    }

    public void showView(String key, Bundle args, boolean finishCurView) {
        mActivity.getJumpManager().jump(key, args, finishCurView);
    }

    public void backView() {
        mActivity.backView();
    }
}
