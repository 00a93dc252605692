/*
 * Builds an auth processor whose only change from SampleAuthProcessor is the listener it creates:
 * each createAuthListener call returns a new QucLoginAuthListener made from the given context,
 * arguments and login listener.
 */
package com.qihoo.socialize.quick.login;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.SocializeListener;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;
import com.qihoo360.accounts.ui.base.v.SampleAuthProcessor;

/** The China Mobile page's processor: its token is turned into a login by QucLoginAuthListener. */
public class AuthProcessorFactory {
    /**
     * Each call makes a new processor; none is shared.
     */
    public IAuthListenerProcessor getProcessor() {
        return new SampleAuthProcessor() {
            @Override
            public SocializeListener createAuthListener(Context context, Bundle args, AuthLoginListener listener) {
                return new QucLoginAuthListener(context, args, listener);
            }
        };
    }
}
