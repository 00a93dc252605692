/*
 * Describes the default account login entry: label, color and icon resources, plus a processor
 * that opens the account login view. The factory registers it under "default_360", the same string
 * getPlatformName returns.
 */
package com.qihoo360.accounts.ui.widget.passive.item;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.SocializeListener;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;

public class QihooAccountPassiveShowItem implements PassiveShowItem {

    @Override
    public int getShowNameRes() {
        return R.string.qihoo_accounts_auth_360;
    }

    @Override
    public int getShowColorResId() {
        return R.color.qihoo_accounts_passive_default;
    }

    @Override
    public IAuthListenerProcessor getProcessor() {
        // Builds a new processor on each call. It creates no auth listener and reports isAuthLogin
        // as false, so opening the view is its only effect.
        return new IAuthListenerProcessor() {
            @Override
            public SocializeListener createAuthListener(Context context, Bundle bundle,
                    AuthLoginListener listener) {
                return null;
            }

            @Override
            public boolean executeEvent(String platform, AbsBasePresenter presenter, Bundle bundle) {
                // Passes the caller's bundle through unchanged and returns false in every case.
                presenter.showView("qihoo_account_login_view", bundle, false);
                return false;
            }

            @Override
            public boolean isAuthLogin() {
                return false;
            }
        };
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_account;
    }

    @Override
    public String getPlatformName() {
        return "default_360";
    }

    @Override
    public int getMainIconRes() {
        // The main icon is a separate drawable from the list icon returned by getIconRes.
        return R.drawable.but_icon_account;
    }

    @Override
    public int getMainShowNameRes() {
        return R.string.qihoo_accounts_quick_login_360;
    }

    @Override
    public int getPassiveMainIconRes() {
        return R.drawable.icon_passive_main_account;
    }

}
