package com.qihoo360.accounts.ui.base.v;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.SocializeListener;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;

/** What a login entry does when tapped: its own page (executeEvent false) or a platform's authorization. */
public interface IAuthListenerProcessor {
    SocializeListener createAuthListener(Context context, Bundle bundle, AuthLoginListener listener);

    boolean executeEvent(String platform, AbsBasePresenter presenter, Bundle bundle);

    boolean isAuthLogin();
}
