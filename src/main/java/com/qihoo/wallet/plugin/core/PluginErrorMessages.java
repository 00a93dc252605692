/*
 * Four fixed refusal reasons shown to the user, grouped as package constants with no instances
 * allowed.
 */
package com.qihoo.wallet.plugin.core;

/** Why PluginRegistry refuses a plugin. */
final class PluginErrorMessages {

    static final String notRegistered = "插件未注册";

    static final String parseFailed = "插件解析失败";

    static final String nameMismatch = "插件名称不符";

    static final String signatureMismatch = "插件签名不符";

    private PluginErrorMessages() {
    }
}
