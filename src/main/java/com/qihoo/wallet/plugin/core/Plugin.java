package com.qihoo.wallet.plugin.core;

import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * A plugin APK as the host reads it (PluginUtils.getPlugin): its name (the APK's package), its
 * signature (32 hex digits) and version; once loaded, its class loader and resources.
 */
public final class Plugin {

    private final String name;
    private final String signature;
    private final int versionCode;
    private ClassLoader classLoader;
    private AssetManager assetManager;
    private Resources resources;

    public Plugin(String name, String signature, int versionCode) {
        this.name = name;
        this.signature = signature;
        this.versionCode = versionCode;
    }

    public String getName() {
        return name;
    }

    public String getSignature() {
        return signature;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    void setAssetManager(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    void setResources(Resources resources) {
        this.resources = resources;
    }
}
