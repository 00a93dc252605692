package com.qihoo.wallet.plugin.utils;

import android.util.Log;

import com.qihoo.wallet.plugin.core.PluginFramework;

/** The plugin host's debug log, on when PluginFramework.DEBUG is. */
public final class PluginLogger {

    private PluginLogger() {
    }

    public static void dd(String tag, String message) {
        if (PluginFramework.DEBUG) {
            Log.d(tag, message);
        }
    }
}
