/*
 * Fragment view for the entry step of completing user info: it offers a phone button, an email
 * button and a jump view. ICompleteUserInfoEnterView callers attach a UserActionCallback to each
 * of these and toggle the jump view's visibility. Unlike the other screens here, initViews runs on
 * every onCreateView, looking up the same views again in the kept root.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoEnterPresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.ICompleteUserInfoEnterView;
import com.qihoo360.accounts.ui.widget.TitleBar;

@ViewPresenter(CompleteUserInfoEnterPresenter.class)
public class CompleteUserInfoEnterViewFragment extends ViewFragment implements ICompleteUserInfoEnterView{

    private Button mcompleteEmailBtn, mcompletePhoneBtn;

    private View mRootView;
    private TitleBar mTitleBar;
    private View mJumpView;

    /**
     * Holds the Bundle from the latest onCreateView call.
     */
    private Bundle mBundle;

    /**
     * Runs again on reuse too. findViewById then returns the same view objects, so click listeners
     * set earlier stay attached while a new TitleBar is built.
     */
    private void initViews(Bundle b) {
        mBundle = b;
        mTitleBar = new TitleBar(this,mRootView,b);
        mTitleBar.updateTitle(R.string.qihoo_accounts_complete_user_info_enter);
        mcompletePhoneBtn = (Button)mRootView.findViewById(R.id.complete_phone_btn);
        mcompleteEmailBtn = (Button)mRootView.findViewById(R.id.complete_email_btn);
        mJumpView = mRootView.findViewById(R.id.qihoo_accounts_bind_phone_jump);
    }

    @Override
    public boolean isNotShowBack() {
        return false;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate only once; otherwise detach the kept root from its old parent, since a View
        // cannot be added to two parents.
        if (mRootView == null)
            mRootView = inflater.inflate(R.layout.view_fragment_complete_userinfo_enter, container, false);
        else {
            // remove from its parent.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        initViews(savedInstanceState);
        return mRootView;
    }

    @Override
    public void setCompleteEmailListener(final UserActionCallback callback) {
        // Needs onCreateView to have run first. The callback is called without a null check, so a
        // non-null one must be passed; the same holds for the phone and jump listeners.
        mcompleteEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void setCompletePhoneListener(final UserActionCallback callback) {
        mcompletePhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }


    @Override
    public void setJumpBtnVisibility(int visibility) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE.
        mJumpView.setVisibility(visibility);
    }

    @Override
    public void setJumpClickListener(final UserActionCallback callback) {
        mJumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }
}
