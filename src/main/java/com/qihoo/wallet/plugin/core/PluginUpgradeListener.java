package com.qihoo.wallet.plugin.core;

/**
 * Told on the upgrade's thread how an upgrade (PluginManager.upgradePlugin) ended: the plugin is
 * installed, or the message why not.
 */
public interface PluginUpgradeListener {

    void onInstalled(String name);

    void onFailed(String name, String message);
}
