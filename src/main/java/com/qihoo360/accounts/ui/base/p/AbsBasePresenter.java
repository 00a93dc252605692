/*
 * Base class for screen presenters. It holds the view, the hosting activity and the jump manager,
 * all injected through setters, and gives subclasses empty lifecycle hooks to override. Every
 * navigation request is routed through the jump manager. onDestroy drops the view and activity
 * references, so subclass code that runs after super.onDestroy must not rely on them.
 */
package com.qihoo360.accounts.ui.base.p;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IJump;

public abstract class AbsBasePresenter<VIEW> {

    protected VIEW mView;

    protected AppViewActivity mActivity;
    protected IJump mJump;

    public AbsBasePresenter() {
    }

    public IJump getJumpManager() {
        return mJump;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onBackPress() {
        return false;
    }

    public void onCreate(Bundle args) {
    }

    public void onDestroy() {
        mView = null;
        mActivity = null;
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void setActivity(AppViewActivity activity) {
        mActivity = activity;
    }

    public void setJumpManager(IJump jump) {
        mJump = jump;
    }

    public void setView(VIEW view) {
        mView = view;
    }

    /**
     * The two-argument form keeps the current view, because it passes finishCurView=false.
     */
    public void showView(String tag, Bundle data) {
        showView(tag, data, false);
    }

    /**
     * All navigation helpers silently do nothing until setJumpManager has supplied a non-null jump
     * manager.
     */
    public void showView(String tag, Bundle data, int requestCode) {
        if (mJump != null) {
            mJump.jump(tag, data, requestCode);
        }
    }

    public void showView(String tag, Bundle data, boolean finishCurView) {
        if (mJump != null) {
            mJump.jump(tag, data, finishCurView);
        }
    }

    public void toWebView(Bundle data, int requestCode) {
        if (mJump != null) {
            mJump.jump("qihoo_account_web_view", data, requestCode);
        }
    }
}
