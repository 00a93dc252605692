package com.qihoo.wallet.plugin.core;

/** How a plugin's messages are put together: short name, separator, message, suffix. */
final class PluginMessages {

    static final String separator = "：";

    static final String suffix = "，请重新安装";

    private PluginMessages() {
    }
}
