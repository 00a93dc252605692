/*
 * Answers whether the running device's Android SDK level reaches a given threshold, through one
 * shared INSTANCE.
 */
package com.qihoo.mall.mnemosyne.util;

import android.os.Build;

/**
 * Build Versions inspector.
 */
public final class BuildVersions {
    public static final BuildVersions INSTANCE;

    /**
     * True when Build.VERSION.SDK_INT is 14 or above, e.g. 19 gives true and 13 false.
     */
    public final boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= 14;
    }

    /**
     * True when SDK_INT is at least 19; 18 gives false.
     */
    public final boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= 19;
    }

    private BuildVersions() {
    }

    static {
        BuildVersions instance = new BuildVersions();
        INSTANCE = instance;
    }
}
