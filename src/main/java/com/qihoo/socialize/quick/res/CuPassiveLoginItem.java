/*
 * Describes the quick-login entry for the passive login list. It gives fixed drawable, string and
 * color resources from Resources2, the platform key "cu_login", and a processor whose
 * createAuthListener returns a new CuAuthListener. CULoginFragment.getAuthListener uses this
 * processor, so the presenter's auth listener is built here.
 */
package com.qihoo.socialize.quick.res;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.SocializeListener;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;
import com.qihoo360.accounts.ui.base.v.SampleAuthProcessor;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItem;

public class CuPassiveLoginItem implements PassiveShowItem {
    @Override
    public int getMainIconRes() {
        return Resources2.DrawableRes.but_icon_chinaunicom;
    }

    @Override
    public int getIconRes() {
        return Resources2.DrawableRes.icon_chinaunicom;
    }

    @Override
    public int getPassiveMainIconRes() {
        return Resources2.DrawableRes.icon_passive_main_chinaunicom;
    }

    @Override
    public String getPlatformName() {
        // Must match the platform key in CULoginPresenter and CuLoginAuthenticator.
        return "cu_login";
    }

    @Override
    public int getShowNameRes() {
        return Resources2.StringRes.qihoo_accounts_umc_login;
    }

    @Override
    public int getMainShowNameRes() {
        // Uses the same string as getShowNameRes.
        return Resources2.StringRes.qihoo_accounts_umc_login;
    }

    @Override
    public int getShowColorResId() {
        return Resources2.ColorRes.qihoo_accounts_passive_btn_quick;
    }

    @Override
    public IAuthListenerProcessor getProcessor() {
        // Each call returns a new processor; only createAuthListener is overridden, and the rest
        // comes from SampleAuthProcessor.
        return new SampleAuthProcessor() {
            @Override
            public SocializeListener createAuthListener(Context context, Bundle args, AuthLoginListener loginListener) {
                return new CuAuthListener(context, args, loginListener);
            }
        };
    }
}
