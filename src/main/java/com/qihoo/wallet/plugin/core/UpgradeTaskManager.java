/*
 * Runs each plugin upgrade on a new thread and keeps a static map from plugin name to its running
 * thread, so only one upgrade per name runs at a time. The thread downloads the APK to a temporary
 * file under the install path, hands it to PluginManager.installPlugin, and reports the outcome to
 * the listener on that worker thread. Whatever happens, the temporary file is deleted and the map
 * entry removed afterwards.
 */
package com.qihoo.wallet.plugin.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Upgrades a plugin on its own thread, one task a plugin: downloads its APK from the plugin
 * server (PluginFramework.API_INSTALL) and installs it (PluginManager.installPlugin, which checks
 * it with PluginRegistry).
 */
final class UpgradeTaskManager {

    /**
     * Guarded by the class lock: hasTask, removeTask and upgrade are all synchronized.
     */
    private static final Map<String, Thread> tasks = new HashMap<>();

    private UpgradeTaskManager() {
    }

    static synchronized boolean hasTask(String name) {
        return tasks.containsKey(name);
    }

    static synchronized void removeTask(String name) {
        tasks.remove(name);
    }

    /**
     * A second call for a name already running returns at once, and its listener is never told
     * anything; only the first caller hears the result.
     */
    static synchronized void upgrade(final String name, final PluginUpgradeListener listener) {
        if (hasTask(name)) {
            return;
        }
        Thread task = new Thread(() -> {
            // One file name per plugin; since a name has at most one task, two downloads never
            // write the same file at once.
            File file = new File(PluginManager.getInstallPath(), "Download." + name + ".apk");
            try {
                // With name wallet, app com.example and version 5 the address ends in
                // API_INSTALL?name=wallet&app=com.example&version=5; the values are appended as
                // they are.
                download(PluginManager.getBaseUrl() + PluginFramework.API_INSTALL + "?name=" + name
                        + "&app=" + PluginManager.getApp() + "&version=" + PluginManager.getAppVersion(), file);
                PluginManager.installPlugin(name, file);
                listener.onInstalled(name);
            } catch (PluginVerifyException | PluginRuntimeException e) {
                listener.onFailed(name, e.getMessage());
            } catch (IOException e) {
                // Every IOException, including a non-200 status from download, gets this one
                // message after the plugin's short name and separator; the exception's own text is
                // dropped.
                listener.onFailed(name, PluginManager.getPluginShortName(name) + PluginMessages.separator + "下载失败");
            } finally {
                // Runs on every outcome, so the temporary APK never outlives the task; the map
                // entry goes last, so a new upgrade can start only after cleanup.
                file.delete();
                removeTask(name);
            }
        });
        // The put happens before start, and this method holds the class lock until it returns, so
        // the thread's synchronized removeTask cannot run before the entry exists.
        tasks.put(name, task);
        task.start();
    }

    /** Records when the plugin was last installed. */
    static void onInstalled(String name, int versionCode) {
        PluginManager.saveLastUpgradeTime(name);
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The server's socket factory and hostname verifier apply only to HTTPS and only when a
        // factory exists; otherwise the platform defaults are used.
        if (connection instanceof HttpsURLConnection https && PluginManager.getSSLSocketFactory() != null) {
            https.setSSLSocketFactory(PluginManager.getSSLSocketFactory());
            https.setHostnameVerifier(PluginManager.getHostnameVerifier());
        }
        try {
            // Any status but 200 becomes an IOException, so the caller reports it as a download
            // failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
