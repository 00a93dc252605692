/*
 * Holds framework-wide constants and one mutable flag for showing a loading indicator.
 * PluginManager.init compares VERSION with the value stored in preferences to decide whether
 * installed plugins are wiped.
 */
package com.qihoo.wallet.plugin.core;

public final class PluginFramework {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, one day.
     */
    public static final int UPGRADE_INTERVAL = 24 * 60 * 60 * 1000;

    public static final int UPGRADE_SILENT = 1;

    public static final int UPGRADE_OPTIONAL = 2;

    public static final int UPGRADE_FORCIBLE = 3;

    public static final boolean DEBUG = false;

    public static final boolean PLUGIN_MODE = true;

    public static final boolean SDCARD_MODE = false;

    /**
     * Raising this makes the next PluginManager.init see a mismatch, clear the install directory
     * and store the new value.
     */
    public static final int VERSION = 19;

    public static final String API_QUERY = "/plugin/query";

    public static final String API_INSTALL = "/plugin/install";

    private PluginFramework() {
        throw new AssertionError();
    }

    private static boolean showLoading = false;

    public static void setShowLoading(boolean show) {
        PluginFramework.showLoading = show;
    }

    public static boolean shouldShowLoading() {
        return showLoading;
    }
}
