/*
 * Installs, loads and looks up plugins for a host app, keyed by plugin name. init must run first:
 * it stores the context, server and install directory, and wipes installed plugins when the
 * framework version changed. loadPlugin prefers a staged WaitingInstall file if it verifies, else
 * the installed one, and moves it to the installed name. loadResources then builds its assets and
 * directories, and a PluginLoadThread attaches the class loader and publishes the plugin into
 * loadedPlugins. Most methods lock the class, and loadedPlugins also has its own lock, which
 * getLoadedPlugin waits on.
 */
package com.qihoo.wallet.plugin.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.qihoo.wallet.plugin.utils.FileUtils;
import com.qihoo.wallet.plugin.utils.PluginLogger;
import com.qihoo.wallet.plugin.utils.PluginUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public final class PluginManager {

    public static final String TAG = PluginManager.class.getSimpleName();

    private static volatile SharedPreferences preferences = null;

    private static PluginServer server = null;

    private static Context appContext = null;

    private static String appName;

    private static int appVersion = 0;

    private static File installPath = null;

    /**
     * Maps plugin name to Plugin; every read and write, here and in PluginLoadThread, happens
     * inside synchronized(loadedPlugins).
     */
    static final Map loadedPlugins = new HashMap();

    /**
     * Maps plugin name to the last PluginLoadThread started for it; entries are replaced on a new
     * load but never removed.
     */
    private static final Map loadingThreads = new HashMap();

    private PluginManager() {
        throw new AssertionError();
    }

    /**
     * Prepares everything a plugin needs except its class loader, then hands off to a thread. It
     * returns without starting one if the plugin already has a class loader, the installed file is
     * missing, or a private directory cannot be created.
     */
    private static synchronized void loadResources(Plugin plugin) {
        if (plugin.getClassLoader() != null) {
            return;
        }

        String name = plugin.getName();
        File pluginFile = getInstalledPluginFile(name);

        if (!pluginFile.exists()) {
            return;
        }
        String dexPath = pluginFile.getAbsolutePath();
        AssetManager assetManager = null;
        try {
            // The plugin file is registered as an asset path through reflection; any failure here
            // becomes an unchecked PluginRuntimeException.
            assetManager = AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath",
                    new Class[]{String.class});
            addAssetPath.invoke(assetManager, new Object[]{dexPath});
        } catch (Exception e) {
            throw new PluginRuntimeException(e);
        }
        Resources resources = getApplicationContext().getResources();
        // Host display metrics and configuration are reused so plugin resources resolve for the
        // same screen and configuration.
        resources = new Resources(assetManager, resources.getDisplayMetrics(),
                resources.getConfiguration());

        File optimizedDirectoryDir = getApplicationContext().getDir(name, Context.MODE_PRIVATE);
        optimizedDirectoryDir.mkdirs();
        if (!optimizedDirectoryDir.exists()) {
            return;
        }

        FileUtils.clearDirectory(optimizedDirectoryDir);
        File optimizedDirectoryFile = new File(optimizedDirectoryDir, "optimizedDirectory");
        optimizedDirectoryFile.mkdirs();
        if (!optimizedDirectoryFile.exists()) {
            return;
        }
        String optimizedDirectory = optimizedDirectoryFile.getAbsolutePath();

        File libraryDirFile = new File(optimizedDirectoryDir, "libraryPath");
        libraryDirFile.mkdirs();
        if (!libraryDirFile.exists()) {
            return;
        }
        String libraryPath = libraryDirFile.getAbsolutePath();
        // Given the plugin path and libraryPath, the same directory that is later passed to the
        // class loader.
        PluginUtils.extractSoFile(dexPath, libraryPath);

        PluginLoadThread thread = new PluginLoadThread(dexPath, optimizedDirectory,
                libraryPath, plugin, assetManager, resources, name);
        thread.start();
        // Recorded after start while the class lock is held; loadPlugin and getLoadedPlugin also
        // need that lock, so neither sees a started thread missing from the map.
        loadingThreads.put(name, thread);
    }

    /**
     * 获取SharedPreferences对象
     */
    private static synchronized SharedPreferences getPreferences() {
        // Created lazily from the application context, so init must have run first.
        if (preferences == null) {
            preferences = getApplicationContext().getSharedPreferences(
                    "sp.name.plugin.manager.database", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * App名称，由宿主工程提供
     */
    public static String getApp() {
        return appName;
    }

    /**
     * App版本，由宿主工程提供
     */
    public static int getAppVersion() {
        return appVersion;
    }

    /**
     * @return 获取Application Context
     */
    public static Context getApplicationContext() {
        return appContext;
    }

    /**
     * 服务端API地址
     */
    public static String getBaseUrl() {
        if (server != null) {
            return server.getBaseUrl();
        }
        return null;
    }

    /**
     * 获取证书校验代理，由宿主工程提供
     *
     * @return 证书校验代理
     */
    public static HostnameVerifier getHostnameVerifier() {
        if (server != null) {
            return server.getHostnameVerifier();
        }
        return null;
    }

    /**
     * 插件安装路径
     */
    public static File getInstallPath() {
        return installPath;
    }

    /**
     * 获取已安装的插件文件
     */
    public static File getInstalledPluginFile(String name) {
        // For example the name demo gives demo.apk inside the install directory.
        return new File(installPath, name + ".apk");
    }

    /**
     * 获取插件最后一次升级时间
     */
    public static synchronized long getLastUpgradeTime(String name) {
        // Returns 0 when no upgrade time was ever saved for this name.
        return getPreferences().getLong("key.last.upgrade.time." + name, 0L);
    }

    /**
     * 获取已加载的插件
     *
     * @param name 插件名称
     */
    public static synchronized Plugin getLoadedPlugin(String name) {
        // Loading completes on a separate thread, which publishes the plugin under the map's
        // lock, so the second check waits (releasing that lock) until the thread has ended.
        synchronized (loadedPlugins) {
            if (isPluginLoaded(name)) {
                return (Plugin) loadedPlugins.get(name);
            }
            try {
                // A verification failure is rethrown unchecked, keeping only its message.
                loadPlugin(name);
            } catch (PluginVerifyException e) {
                throw new PluginRuntimeException(e.getMessage());
            }
            Thread loading = (Thread) loadingThreads.get(name);
            // The class lock stays held during these 50 ms waits, so no other synchronized
            // PluginManager method runs until the loader thread ends.
            while (loading != null && loading.isAlive()) {
                try {
                    loadedPlugins.wait(50);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops waiting; the check below decides the
                    // result.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (isPluginLoaded(name)) {
                return (Plugin) loadedPlugins.get(name);
            }
            String pluginShortName = PluginManager.getPluginShortName(name);
            // Reached when nothing with a class loader was published, for example because the
            // thread failed, loadResources returned early or the wait was interrupted.
            throw new PluginRuntimeException(pluginShortName + "插件未加载");
        }
    }

    /**
     * 获取插件全名
     */
    public static String getPluginFullName(String name) {
        return PluginRegistry.getFullName(name);
    }

    /**
     * 获取插件短名
     */
    public static String getPluginShortName(String name) {
        return PluginRegistry.getShortName(name);
    }

    /**
     * 获取证书认证工厂
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        if (server != null) {
            return server.getSSLSocketFacory();
        }
        return null;
    }

    /**
     * 获取等待安装的插件文件
     */
    public static File getWaitingInstallPluginFile(String name) {
        // For example demo gives WaitingInstall.demo.apk in the same directory as demo.apk.
        return new File(installPath, "WaitingInstall." + name + ".apk");
    }

    /**
     * 判断插件是否含有升级任务
     */
    public static synchronized boolean hasUpgradeTask(String name) {
        return UpgradeTaskManager.hasTask(name);
    }

    /**
     * 初始化插件管理器
     */
    public static synchronized void init(Context context, PluginServer api,
                                         String app, int version, File dir) {
        // Only the first call takes effect; later calls are ignored whatever they pass.
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
        server = api;
        appName = app;
        appVersion = version;
        installPath = dir;
        installPath.mkdirs();

        // With no stored value the default 0 differs from VERSION 19, so a first run also clears
        // the install directory and stores 19.
        int oldVersion = getPreferences().getInt("key.last.app.version", 0);
        // Framework version changed: drop previously installed plugins
        if (PluginFramework.VERSION != oldVersion) {
            FileUtils.clearDirectory(installPath);
            getPreferences().edit().putInt("key.last.app.version",
                    PluginFramework.VERSION).commit();
        }
    }

    /**
     * 安装插件
     *
     * @param name 插件名称
     * @param file 插件文件
     */
    public static synchronized void installPlugin(String name, File file) throws PluginVerifyException {
        // Verification throws before any file is touched, so a rejected file stays where it is.
        Plugin plugin = PluginUtils.getPlugin(appContext, file.getAbsolutePath());
        PluginRegistry.verifyPlugin(name, plugin);
        File pluginFile = getWaitingInstallPluginFile(name);
        // An older staged file is removed first, so only one staged copy exists per name.
        if (pluginFile.exists()) {
            PluginLogger.dd("installPlugin", "dir = " + pluginFile.getAbsolutePath());
            pluginFile.delete();
        }
        pluginFile = getInstalledPluginFile(name);
        // A loaded plugin cannot be replaced in place; stage the new file instead
        if (pluginFile.exists() && PluginManager.isPluginLoaded(name)) {
            pluginFile = getWaitingInstallPluginFile(name);
        }
        FileUtils.renameFile(file, pluginFile);
        int versionCode = plugin.getVersionCode();
        UpgradeTaskManager.onInstalled(name, versionCode);
        // If the plugin is already loaded this returns at once, and the staged file waits for a
        // later loadPlugin call after the entry is gone.
        loadPlugin(name);
    }

    /**
     * 检查插件是否已经安装
     *
     * @param name 插件名称
     */
    public static synchronized boolean isPluginInstalled(String name) {
        File dir = getInstalledPluginFile(name);
        boolean installed = dir.exists();
        dir = getWaitingInstallPluginFile(name);
        // A staged file alone also counts as installed.
        installed = installed || dir.exists();
        return installed;
    }

    /**
     * 检查插件是否已经加载
     *
     * @param name 插件名称
     */
    public static synchronized boolean isPluginLoaded(String name) {
        synchronized (loadedPlugins) {
            Plugin plugin = (Plugin) loadedPlugins.get(name);
            if (plugin == null) {
                return false;
            }
            // An entry without a class loader is removed here and reported as not loaded.
            if (plugin.getClassLoader() == null) {
                loadedPlugins.remove(name);
                return false;
            }
            return true;
        }
    }

    /**
     * 加载插件
     *
     * @param name 插件名称
     */
    public static synchronized void loadPlugin(String name) throws PluginVerifyException {
        // Returns early when already loaded or while a load thread for this name is alive, so
        // repeated calls never start a second thread.
        if (isPluginLoaded(name)) {
            return;
        }
        Thread loading = (Thread) loadingThreads.get(name);
        if (loading != null && loading.isAlive()) {
            return;
        }

        Plugin plugin = null;
        // A staged file takes priority; if it fails verification it is deleted and the installed
        // file is tried instead.
        File pluginFile = getWaitingInstallPluginFile(name);
        if (pluginFile.exists()) {
            plugin = PluginUtils.getPlugin(appContext, pluginFile.getAbsolutePath());
            try {
                PluginRegistry.verifyPlugin(name, plugin);
            } catch (PluginVerifyException e) {
                PluginLogger.dd("loadPlugin", "dir = " + pluginFile.getAbsolutePath());
                pluginFile.delete();
                plugin = null;
            }
        }

        if (plugin == null) {
            pluginFile = getInstalledPluginFile(name);
            if (!pluginFile.exists()) {
                // Thrown when there is neither a valid staged file nor an installed file.
                throw new PluginVerifyException(name + "插件不存在");
            }

            plugin = PluginUtils.getPlugin(appContext, pluginFile.getAbsolutePath());
            try {
                PluginRegistry.verifyPlugin(name, plugin);
            } catch (PluginVerifyException e) {
                PluginLogger.dd("loadPlugin2", "dir = " + pluginFile.getAbsolutePath());
                // A failing installed file is deleted before rethrowing, so a later call reports
                // the plugin as missing.
                pluginFile.delete();
                throw e;
            }
        }

        File destFile = getInstalledPluginFile(name);
        // A staged file is moved over the installed name; for the installed file, source and
        // target are the same path.
        FileUtils.renameFile(pluginFile, destFile);

        // This may return without loading, for example if a directory cannot be created, and no
        // error reaches the caller.
        loadResources(plugin);
    }

    /**
     * 插件注册
     */
    public static void registerPlugin(String name, String fullName, String shortName,
                                      String... signatures) {
        PluginRegistry.register(name, fullName, shortName, signatures);
    }

    /**
     * 移除升级任务
     */
    public static synchronized void removeUpgradeTask(String name) {
        UpgradeTaskManager.removeTask(name);
    }

    /**
     * 记录插件最后一次升级时间
     */
    public static synchronized void saveLastUpgradeTime(String name) {
        // commit writes synchronously, so the time is on disk when this returns.
        getPreferences().edit().putLong("key.last.upgrade.time." + name,
                System.currentTimeMillis()).commit();
    }

    /**
     * 升级插件
     */
    public static synchronized void upgradePlugin(String name, PluginUpgradeListener listener) {
        UpgradeTaskManager.upgrade(name, listener);
    }
}
