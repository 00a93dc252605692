/*
 * Entry point that stores the app context and config in static fields, then prepares logging,
 * show-frequency data and the stat reporting agent before handing out the ad manager. init must
 * run before getAdManager or any code that reads contextOfAdSdk or qHAdConfig, because those
 * statics stay null until then. Within init, qHAdConfig is assigned before useServerOfManifest and
 * initQdas because both of them read it.
 */
package com.qihoo.sdk.qhadsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qihoo.adsdk.report.QHConfig2;
import com.qihoo.adsdk.report.QHStatAgent;

import unnamed.AdAssert;
import unnamed.AdLogger;
import unnamed.AdManagerProvider;
import unnamed.AdShowTimeStore;
import unnamed.NetworkAdDataSource;

public class QHAdSdk {

    public static Context contextOfAdSdk;
    public static QHAdConfig qHAdConfig;

    public static QHAdManager getAdManager() {
        return AdManagerProvider.getManager(contextOfAdSdk);
    }

    /**
     * Checks both arguments through AdAssert before either static is overwritten, then returns the
     * same manager that getAdManager gives for the stored context.
     */
    public static QHAdManager init(Context context, QHAdConfig config) {
        AdAssert.checkArgument(context != null, "context不能传null");
        AdAssert.checkArgument(config != null, "config不能传null");
        contextOfAdSdk = context;
        qHAdConfig = config;
        useServerOfManifest(context);
        AdLogger.setDebug(config.isDebug());
        AdShowTimeStore.loadFrequency();
        initQdas();
        return getAdManager();
    }

    private static void initQdas() {
        QHConfig2.setAppKey(contextOfAdSdk, Const.QDAS_APPKEY);
        QHStatAgent.setLoggingEnabled(qHAdConfig.isDebug());
        QHConfig2.setVersionName(getAdManager().getSDKVersion());
        QHConfig2.setFileNameUseAppkey(true);
        // The host's app key from the config becomes the reporting channel, while the agent's own
        // key is the SDK constant set at the top of this method.
        QHStatAgent.setChannel(contextOfAdSdk, qHAdConfig.getAppKey());
        QHStatAgent.init(contextOfAdSdk);
    }

    /**
     * The app's manifest may name the ad server of the environment in use (meta-data QHAD_SERVER);
     * without it the SDK's own address for that environment stays.
     */
    private static void useServerOfManifest(Context context) {
        // A NameNotFoundException is swallowed, which leaves every default server URL as it was.
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The URL table is keyed by the effective environment, so in a non-debug build the
            // manifest value replaces the production address, and in a debug build it replaces the
            // chosen environment's address.
            if (meta != null && meta.getString("QHAD_SERVER") != null) {
                NetworkAdDataSource.serverUrls.put(qHAdConfig.getServerEnv(), meta.getString("QHAD_SERVER"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }
}
