/*
 * Finishes loading one plugin on a background thread. It builds a class loader over the plugin
 * file, attaches that loader and the prepared assets and resources to the Plugin, then publishes
 * the plugin into PluginManager.loadedPlugins under that map's lock. PluginManager.loadResources
 * prepares every input and starts the thread, and getLoadedPlugin polls until it ends.
 */
package com.qihoo.wallet.plugin.core;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

final class PluginLoadThread extends Thread {
	private Plugin plugin;
    private String pluginName;
    private Resources resources;
    private AssetManager assetManager;
    private String dexPath;
    private String optimizedDirectory;
    private String libraryPath;


	PluginLoadThread(String path, String optimizedPath, String libraryPath, Plugin plugin,
                     AssetManager assetManager, Resources resources, String name) {
        super(); 
        this.dexPath = path;
        this.optimizedDirectory = optimizedPath;
        this.libraryPath = libraryPath;
        this.plugin = plugin;
        this.assetManager = assetManager;
        this.resources = resources;
        this.pluginName = name;
    }
    
    @Override
    public final void run() {
        try {
        	PluginClassLoader loader = new PluginClassLoader(
                    this.dexPath, this.optimizedDirectory, this.libraryPath,
                    PluginManager.class.getClassLoader());

            plugin.setAssetManager(this.assetManager);
            plugin.setResources(this.resources);
            // The loader is attached before publishing, because isPluginLoaded drops any entry
            // whose class loader is still null.
            plugin.setClassLoader(loader);
            synchronized (PluginManager.loadedPlugins) {
                PluginManager.loadedPlugins.put(this.pluginName, plugin);
            }
        } catch (Exception ex) {
            // On failure nothing is put in the map, so the plugin stays unloaded once the thread
            // ends.
            Log.e("PluginLoadThread", "Failed to load plugin " + pluginName, ex);
            return;
        }
    }
}
