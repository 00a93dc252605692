package com.qihoo360.accounts.ui.base.v;

import android.os.Bundle;

import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;

/** A third-party login entry: tapping it starts the platform's authorization. */
public abstract class SampleAuthProcessor implements IAuthListenerProcessor {
    @Override
    public boolean executeEvent(String platform, AbsBasePresenter presenter, Bundle bundle) {
        return true;
    }

    @Override
    public boolean isAuthLogin() {
        return true;
    }
}
