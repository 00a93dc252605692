package com.qihoo.wallet.plugin.core;

/** A plugin that is not registered, or could not be loaded. */
public class PluginRuntimeException extends RuntimeException {

    public PluginRuntimeException(String message) {
        super(message);
    }

    public PluginRuntimeException(Throwable cause) {
        super(cause);
    }
}
