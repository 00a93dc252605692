/*
 * Describes the phone-and-password login entry: label, color and icon resources, plus a processor
 * that opens the phone password login view. The factory registers it under "PhonePwd", matching
 * getPlatformName.
 */
package com.qihoo360.accounts.ui.widget.passive.item;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.SocializeListener;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;

public class PhonePwdPassiveShowItem implements PassiveShowItem {

    @Override
    public int getShowNameRes() {
        return R.string.qihoo_accounts_auth_phone_pwd;
    }

    @Override
    public int getShowColorResId() {
        return R.color.qihoo_accounts_passive_default;
    }

    @Override
    public IAuthListenerProcessor getProcessor() {
        // Builds a new processor on each call. It creates no auth listener and reports isAuthLogin
        // as false, so opening the view is all it does.
        return new IAuthListenerProcessor() {
            @Override
            public SocializeListener createAuthListener(Context context, Bundle bundle,
                    AuthLoginListener listener) {
                return null;
            }

            @Override
            public boolean executeEvent(String platform, AbsBasePresenter presenter, Bundle bundle) {
                // Passes the caller's bundle through unchanged and returns false in every case.
                presenter.showView("qihoo_account_phone_pwd_login_view", bundle, false);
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
        return R.drawable.icon_phone;
    }

    @Override
    public String getPlatformName() {
        return "PhonePwd";
    }

    @Override
    public int getMainIconRes() {
        return R.drawable.but_icon_phone;
    }

    @Override
    public int getMainShowNameRes() {
        return R.string.qihoo_accounts_quick_login_phone_pwd;
    }

    @Override
    public int getPassiveMainIconRes() {
        // Shares its passive main drawable with the SMS item, while its list and main icons differ
        // from each other.
        return R.drawable.icon_passive_main_sms;
    }

}
