package com.qihoo.wallet;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.wallet.plugin.core.Plugin;
import com.qihoo.wallet.plugin.core.PluginFramework;
import com.qihoo.wallet.plugin.core.PluginManager;
import com.qihoo.wallet.plugin.core.PluginRuntimeException;
import com.qihoo.wallet.plugin.core.PluginServer;
import com.qihoo.wallet.plugin.core.PluginUpgradeListener;
import com.qihoo.wallet.plugin.dialog.CustomDialog;

import java.io.File;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * The app's entry to the wallet plugin, over the plugin host (PluginManager): init names the
 * plugin server (meta-data WALLET_SERVER) and keeps the host's services for the plugin;
 * consumePage downloads and installs the plugin when it is not yet installed, then loads it and
 * opens its page. A plugin that the host refuses is not opened: a dialog says why. The wallet's
 * pinned plugin signature is not in the tree, so no plugin is registered (PluginManager.registerPlugin)
 * and PluginRegistry refuses every one.
 */
public final class QihooPayWalletPlugin {

    /** Told how a login the plugin asked for (QPWalletCallback.startLoginActivity) ended. */
    public interface LoginListener {
        void onSuccess(String qid, String q, String t);

        void onFailed();
    }

    private static final String PLUGIN = "wallet";

    private static QPWalletCallback callback;

    private QihooPayWalletPlugin() {
    }

    /** showLoading: whether a loading dialog shows while the plugin downloads. */
    public static void init(Application application, boolean showLoading, QPWalletCallback walletCallback) {
        callback = walletCallback;
        PluginFramework.setShowLoading(showLoading);
        int version = 0;
        String baseUrl = null;
        try {
            version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            baseUrl = info.metaData == null ? null : info.metaData.getString("WALLET_SERVER");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        PluginManager.init(application, new Server(baseUrl), application.getPackageName(), version,
                new File(application.getFilesDir(), "wallet_plugins"));
    }

    /** The host's services, for the plugin. */
    public static QPWalletCallback getCallback() {
        return callback;
    }

    /** Opens the wallet's page (context: the Activity it opens from). */
    public static void consumePage(final Context context) {
        if (PluginManager.isPluginInstalled(PLUGIN)) {
            open(context);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final Dialog loading = PluginFramework.shouldShowLoading()
                ? ProgressDialog.show(context, null, "正在加载钱包…") : null;
        PluginManager.upgradePlugin(PLUGIN, new PluginUpgradeListener() {
            @Override
            public void onInstalled(String name) {
                main.post(() -> {
                    dismiss(loading);
                    open(context);
                });
            }

            @Override
            public void onFailed(String name, String message) {
                main.post(() -> {
                    dismiss(loading);
                    refused(context, message);
                });
            }
        });
    }

    private static void dismiss(Dialog loading) {
        if (loading != null) {
            loading.dismiss();
        }
    }

    /** Loads the installed plugin and starts its own page. */
    private static void open(Context context) {
        try {
            Plugin plugin = PluginManager.getLoadedPlugin(PLUGIN);
            context.startActivity(new Intent(Intent.ACTION_MAIN).setPackage(plugin.getName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (PluginRuntimeException e) {
            refused(context, e.getMessage());
        }
    }

    private static void refused(Context context, String message) {
        new CustomDialog.Builder(context).setTitle("钱包").setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> dialog.dismiss()).create().show();
    }

    /** The plugin server: its address from the manifest, its certificates checked against the wallet's pins. */
    private static final class Server implements PluginServer {
        private final String baseUrl;

        Server(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        @Override
        public String getBaseUrl() {
            return baseUrl;
        }

        @Override
        public HostnameVerifier getHostnameVerifier() {
            return HttpsURLConnection.getDefaultHostnameVerifier();
        }

        @Override
        public SSLSocketFactory getSSLSocketFacory() {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new PinnedTrustManager()}, null);
                return context.getSocketFactory();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
