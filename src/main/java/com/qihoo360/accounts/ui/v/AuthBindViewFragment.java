package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.AuthBindPresenter;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItemFactory;

/**
 * Binds a third-party platform to the logged-in account of the empty-view host (its arguments
 * "qihoo_account_q" and "qihoo_account_t"): no page of its own, it starts the authorization of the
 * platform its arguments name ("qihoo_accounts_auth_login_type") at once.
 */
@ViewPresenter(AuthBindPresenter.class)
public class AuthBindViewFragment extends ViewFragment implements IAuthLoginView {
    private String mPlatform;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mPlatform = args.getString("qihoo_accounts_auth_login_type", "");
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void setAuthClickListener(IAuthClickListener listener) {
        PassiveShowItem item = PassiveShowItemFactory.getInstance().create(mPlatform);
        if (item != null) {
            listener.call(mPlatform, item.getProcessor());
        }
    }
}
