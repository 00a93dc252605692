/*
 * Describes the WeChat login entry: label, color and icon resources, plus a processor that
 * supplies a WeChat authorization listener. The factory registers it under "weixin", matching
 * getPlatformName.
 */
package com.qihoo360.accounts.ui.widget.passive.item;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.SocializeListener;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.oauth.listener.WeixinAuthListener;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;
import com.qihoo360.accounts.ui.base.v.SampleAuthProcessor;

public class WeChatPassiveShowItem implements PassiveShowItem {

    @Override
    public int getShowNameRes() {
        return R.string.qihoo_accounts_auth_wechat;
    }

    @Override
    public int getShowColorResId() {
        return R.color.qihoo_accounts_passive_default;
    }

    @Override
    public IAuthListenerProcessor getProcessor() {
        // Builds a new processor on each call. Only createAuthListener is overridden, so
        // executeEvent and isAuthLogin come from SampleAuthProcessor.
        return new SampleAuthProcessor() {
            @Override
            public SocializeListener createAuthListener(Context context, Bundle bundle,
                    AuthLoginListener listener) {
                // Each call wraps the given context, bundle and login listener in a new
                // WeixinAuthListener.
                return new WeixinAuthListener(context, bundle, listener);
            }
        };
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_weixin;
    }

    @Override
    public String getPlatformName() {
        return "weixin";
    }

    @Override
    public int getMainIconRes() {
        return R.drawable.but_icon_weixin;
    }

    @Override
    public int getMainShowNameRes() {
        return R.string.qihoo_accounts_quick_login_wechat;
    }

    @Override
    public int getPassiveMainIconRes() {
        return R.drawable.icon_passive_main_weixin;
    }

}
