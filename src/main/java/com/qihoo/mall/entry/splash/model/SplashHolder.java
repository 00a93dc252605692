/*
 * Wraps one Splash object; the field is not final but has no setter, so it keeps the constructed
 * value.
 */
package com.qihoo.mall.entry.splash.model;

import com.qihoo.mall.entry.splash.Splash;

public final class SplashHolder {

    private Splash splash;

    public final Splash getSplash() {
        return this.splash;
    }

    public SplashHolder(Splash splash) {
        this.splash = splash;
    }
}
