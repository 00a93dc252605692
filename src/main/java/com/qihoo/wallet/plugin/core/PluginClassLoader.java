package com.qihoo.wallet.plugin.core;

import dalvik.system.DexClassLoader;

/**
 * Loads a plugin's classes from its APK, with its native libraries from libraryPath.
 */
final class PluginClassLoader extends DexClassLoader {

    PluginClassLoader(String dexPath, String optimizedDirectory, String libraryPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, libraryPath, parent);
    }
}
