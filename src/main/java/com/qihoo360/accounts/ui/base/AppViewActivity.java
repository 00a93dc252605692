/*
 * Runs a stack of pages inside one activity, swapping the single view in one container on each
 * change. onCreate hands the subclass's dialog classes to the dialog managers, registers the
 * pages, then opens the first one; registration must come first because showView finds pages in
 * mPages. Each opened page's presenters get onCreate and onResume, onResume again when the page is
 * uncovered, and onDestroy when it closes. Back past the first page, or a login result, leaves
 * through exitForBack, which sets the activity result and finishes.
 */
package com.qihoo360.accounts.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.PromptDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IDoingDialog;
import com.qihoo360.accounts.ui.base.v.IErrorDialog;
import com.qihoo360.accounts.ui.base.v.IPromptDialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Hosts the account pages (ViewFragment) in one container: the subclass registers them with
 * addPage, the launch extras name the first one ("qihoo_account_first_page") and are its
 * arguments. Pages open on top of each other; back closes the top one, and closing the last one
 * leaves without a login.
 */
public abstract class AppViewActivity extends Activity {
    /** The result data of a login or registration: the account (a QihooAccount). */
    public static final String KEY_ACCOUNT = "qihoo_account";

    private final Map<String, Class<? extends ViewFragment>> mPages = new HashMap<String, Class<? extends ViewFragment>>();
    /**
     * push, pop and peek work at the list's head, so the head is the visible page and size 1 means
     * only the first page is open.
     */
    private final LinkedList<ViewFragment> mShown = new LinkedList<ViewFragment>();
    /**
     * Each open page's merged arguments, kept so its view can be rebuilt when the pages above it
     * close; destroy removes the entry.
     */
    private final Map<ViewFragment, Bundle> mPageArgs = new HashMap<ViewFragment, Bundle>();
    private FrameLayout mContainer;
    private IJump mJump;

    protected abstract Class<? extends IPromptDialog> createPromptDialog();

    protected abstract Class<? extends IErrorDialog> createErrorDialog();

    protected abstract Class<? extends IErrorDialog> createToastDialog();

    protected abstract Class<? extends IDoingDialog> createDoingDialog();

    protected abstract IJump createJumpManager();

    protected abstract void initAllPages();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = createContainer();
        mJump = createJumpManager();
        PromptDialogManager.getInstance().setPromptDialog(createPromptDialog());
        ErrorDialogManager.getInstance().setErrorDialog(createErrorDialog());
        ToastManager.getInstance().setToastDialog(createToastDialog());
        LoadingDialogManager.getInstance().setDoingDialog(createDoingDialog());
        onSetContentView();
        initAllPages();
        // Without launch extras the default key "qihoo_account_login_view" opens with empty
        // arguments; if no page is registered under it the container stays empty.
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        showView(args.getString("qihoo_account_first_page", "qihoo_account_login_view"), args, false);
    }

    protected FrameLayout createContainer() {
        return new FrameLayout(this);
    }

    protected void onSetContentView() {
        setContentView(mContainer);
    }

    public FrameLayout getContainer() {
        return mContainer;
    }

    public IJump getJumpManager() {
        return mJump;
    }

    protected void addPage(String key, Class<? extends ViewFragment> page) {
        mPages.put(key, page);
    }

    /** Opens the page for a result: closing it with backView(resultCode, data) hands them back here. */
    public void showView(String key, Bundle args, int requestCode) {
        showView(key, args, false);
        // An unknown key opens nothing, so the key check keeps the request code off the page below
        // unless that page has the same key.
        if (!mShown.isEmpty() && key.equals(mShown.peek().getKey())) {
            mShown.peek().setRequestCode(requestCode);
        }
    }

    /**
     * Opens the page registered under key, with its arguments over the host's (the listener, the
     * titles, the user fields), as the dialog hosts hand theirs on; an unknown key opens nothing.
     */
    public void showView(String key, Bundle args, boolean finishCurView) {
        Class<? extends ViewFragment> type = mPages.get(key);
        if (type == null) {
            return;
        }
        // A copy of the launch extras is the base, so the intent's own extras stay unchanged;
        // same-named args win, e.g. extras {a:1, b:2} with args {b:3} give {a:1, b:3}.
        Bundle pageArgs = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        if (args != null) {
            pageArgs.putAll(args);
        }
        args = pageArgs;
        onAnimationStart();
        try {
            // With finishCurView the current top page is destroyed first, so the new page replaces
            // it instead of stacking on it.
            if (finishCurView && !mShown.isEmpty()) {
                destroy(mShown.pop());
            }
            ViewFragment page = type.newInstance();
            // attach runs before the push, so only a page opened into an empty stack is first; it
            // also builds the presenters that the loops below call.
            page.attach(this, key, mShown.isEmpty());
            mShown.push(page);
            mPageArgs.put(page, args);
            View view = page.onCreateView(getLayoutInflater(), mContainer, args);
            // The container holds one page view at a time; the covered page's view is dropped and
            // rebuilt from mPageArgs later.
            mContainer.removeAllViews();
            mContainer.addView(view);
            for (AbsBasePresenter presenter : page.getPresenters()) {
                presenter.onCreate(args);
            }
            for (AbsBasePresenter presenter : page.getPresenters()) {
                presenter.onResume();
            }
        } catch (Exception e) {
            // Reflection, presenter and view failures surface as one unchecked exception naming
            // the key; the finally block still calls onAnimationEnd.
            throw new IllegalStateException("cannot open the page " + key, e);
        } finally {
            onAnimationEnd();
        }
        endShowView();
    }

    /** Closes the top page and shows the one under it; closing the first page leaves. */
    public void backView() {
        if (!mShown.isEmpty()) {
            for (AbsBasePresenter presenter : mShown.peek().getPresenters()) {
                // A presenter returning true consumes back: the later presenters are not asked and
                // no page closes.
                if (presenter.onBackPress()) {
                    return;
                }
            }
        }
        // With one page (or none) back leaves the activity and reports the -1/-1 login error.
        if (mShown.size() <= 1) {
            exitForBack();
            return;
        }
        closeTopView();
    }

    private void closeTopView() {
        destroy(mShown.pop());
        ViewFragment page = mShown.peek();
        Bundle args = mPageArgs.get(page);
        // The uncovered page rebuilds its view from its stored args; its presenters get onResume
        // but not onCreate, since they were made when it first opened.
        View view = page.onCreateView(getLayoutInflater(), mContainer, args);
        mContainer.removeAllViews();
        mContainer.addView(view);
        for (AbsBasePresenter presenter : page.getPresenters()) {
            presenter.onResume();
        }
        endShowView();
    }

    /** Closes the top page with a result for the page under it; closing the first page leaves with it. */
    public void backView(int resultCode, Intent data) {
        // Unlike backView(), this closes without asking presenters' onBackPress.
        if (mShown.size() <= 1) {
            exitForBack(resultCode, data);
            return;
        }
        // The code is read before closeTopView pops the page; afterwards peek is the page below,
        // e.g. A opens B with code 5, B calls backView(RESULT_OK, data), A's presenters get
        // onActivityResult(5, RESULT_OK, data).
        int requestCode = mShown.peek().getRequestCode();
        closeTopView();
        for (AbsBasePresenter presenter : mShown.peek().getPresenters()) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Drops the page's stored args and lets its presenters release; the container's views are left
     * to the caller.
     */
    private void destroy(ViewFragment page) {
        mPageArgs.remove(page);
        for (AbsBasePresenter presenter : page.getPresenters()) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        backView();
    }

    /** Leaves without a login: the caller's listener hears the login error -1/-1. */
    public void exitForBack() {
        IAccountListener listener = getAccountListener();
        if (listener != null) {
            // The listener hears of the cancel before the activity finishes.
            listener.handleLoginError(-1, -1, null);
        }
        exitForBack(RESULT_CANCELED, null);
    }

    public void exitForBack(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
        // The hook runs after finish, where a subclass can set the exit animation.
        setPendingTransition();
    }

    public void handleLoginSuccess(UserTokenInfo info) {
        Intent data = new Intent();
        // The caller gets RESULT_OK with the account under KEY_ACCOUNT.
        data.putExtra(KEY_ACCOUNT, info.toQihooAccount());
        exitForBack(RESULT_OK, data);
    }

    public void handleRegisterSuccess(UserTokenInfo info) {
        handleLoginSuccess(info);
    }

    private IAccountListener getAccountListener() {
        Bundle extras = getIntent().getExtras();
        try {
            // A missing entry or a value that is not an IAccountListener yields null, so
            // exitForBack skips the callback.
            return extras == null ? null : (IAccountListener) extras.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities started elsewhere go only to the top page's presenters.
        if (!mShown.isEmpty()) {
            for (AbsBasePresenter presenter : mShown.peek().getPresenters()) {
                presenter.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!mShown.isEmpty()) {
            for (AbsBasePresenter presenter : mShown.peek().getPresenters()) {
                presenter.onStop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pops until empty so every open page's presenters get onDestroy, top page first.
        while (!mShown.isEmpty()) {
            destroy(mShown.pop());
        }
        super.onDestroy();
    }

    /** A tap outside the page. */
    public void onClickEvent() {
    }

    protected void setPendingTransition() {
    }

    /**
     * Runs after each page change, both on opening and on closing the top page.
     */
    protected void endShowView() {
    }

    protected void onAnimationStart() {
    }

    protected void onAnimationEnd() {
    }
}
