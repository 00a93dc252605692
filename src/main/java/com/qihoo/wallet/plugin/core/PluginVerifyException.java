package com.qihoo.wallet.plugin.core;

/** A plugin file that is missing or that PluginRegistry refuses. */
public class PluginVerifyException extends Exception {

    public PluginVerifyException(String message) {
        super(message);
    }
}
