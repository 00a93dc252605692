/*
 * View half of the e-mail activation page, bound to RegisterEmailActivePresenter. It inflates a
 * fresh layout with a title, shows the address the presenter passes in, and runs the presenter's
 * callback from the activation button.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.RegisterEmailActivePresenter;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.base.v.IRegisterEmailActiveView;
import com.qihoo360.accounts.ui.widget.TitleBar;

/** 激活邮箱: names the address the activation mail went to; the button opens the mail site. */
@ViewPresenter(RegisterEmailActivePresenter.class)
public class RegisterEmailActiveViewFragment extends ViewFragment implements IRegisterEmailActiveView {
    private View mRootView;

    /**
     * A new tree is inflated on every call, so setEmail and setActiveAction must follow the latest
     * onCreateView.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mRootView = inflater.inflate(R.layout.view_fragment_register_email_active, container, false);
        new TitleBar(this, mRootView, args).updateTitle(R.string.qihoo_accounts_register_email_active_title);
        return mRootView;
    }

    @Override
    public void setEmail(String email) {
        ((TextView) mRootView.findViewById(R.id.active_email)).setText(email);
    }

    /**
     * callback must be non-null; the click handler calls it without a check.
     */
    @Override
    public void setActiveAction(final UserActionCallback callback) {
        mRootView.findViewById(R.id.active_email_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }
}
