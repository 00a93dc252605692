/*
 * Describes the one-tap option for the passive login list: its icon, name and color resource ids,
 * the platform name, and a processor that creates `CtLoginAuthListener`.
 */
package com.qihoo.socialize.quick.ct;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.SocializeListener;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;
import com.qihoo360.accounts.ui.base.v.SampleAuthProcessor;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItem;

public class CtLoginItem implements PassiveShowItem {
    @Override
    public int getIconRes() {
        return ResourceIds.DrawableIds.icon_chinatelecom;
    }

    @Override
    public int getMainIconRes() {
        return ResourceIds.DrawableIds.but_icon_chinatelecom;
    }

    @Override
    public int getMainShowNameRes() {
        return ResourceIds.StringIds.qihoo_accounts_umc_login;
    }

    @Override
    public int getPassiveMainIconRes() {
        return ResourceIds.DrawableIds.icon_passive_main_chinatelecom;
    }

    /**
     * Matches the platform string that `CTLoginPresenter` and `CtQuickLogin` use in their
     * callbacks.
     */
    @Override
    public String getPlatformName() {
        return "ct_login";
    }

    @Override
    public IAuthListenerProcessor getProcessor() {
        return new SampleAuthProcessor() {
            @Override
            public SocializeListener createAuthListener( Context context, Bundle args, AuthLoginListener listener) {
                return new CtLoginAuthListener(context, args, listener);
            }
        };
    }

    @Override
    public int getShowColorResId() {
        return ResourceIds.ColorIds.qihoo_accounts_passive_btn_quick;
    }

    @Override
    public int getShowNameRes() {
        return ResourceIds.StringIds.qihoo_accounts_umc_login;
    }
}
