package com.qihoo360.accounts.ui.base.p;

/** A user action a page hands to its presenter (a tap on login, on the captcha picture, ...). */
public interface UserActionCallback {
    void call();
}
