package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.p.DirectAuthLoginPresenter;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItemFactory;

/**
 * The direct third-party login of the empty-view host: no page of its own, it starts the login of
 * the platform its arguments name ("qihoo_accounts_auth_login_type") at once.
 */
@ViewPresenter(DirectAuthLoginPresenter.class)
public class DirectAuthLoginViewFragment extends ViewFragment implements IAuthLoginView {
    private String mLoginType;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mLoginType = args.getString("qihoo_accounts_auth_login_type", "");
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void setAuthClickListener(IAuthClickListener listener) {
        PassiveShowItem item = PassiveShowItemFactory.getInstance().create(mLoginType);
        if (item != null) {
            listener.call(mLoginType, item.getProcessor());
        }
    }
}
