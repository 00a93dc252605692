package com.qihoo360.accounts.ui.base.v;

/** A page offering third-party login. */
public interface IAuthLoginView {
    void setAuthClickListener(IAuthClickListener listener);

    /** Hears a tap on a third-party login. */
    interface IAuthClickListener {
        void call(String platform, IAuthListenerProcessor processor);
    }
}
