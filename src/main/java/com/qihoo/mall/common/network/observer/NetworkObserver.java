/*
 * Broadcast receiver that, on each broadcast, looks up the connectivity service and queries its
 * networks, choosing the query by Android version.
 */
package com.qihoo.mall.common.network.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

/**
 * 观察系统网络变化
 */
public final class NetworkObserver extends BroadcastReceiver {
    @Override
 public void onReceive(Context context, Intent intent) {
        Object systemService = context != null ? context.getSystemService("connectivity") : null;
        // A null context, or a service that is not a ConnectivityManager, leaves this null, and
        // then no query runs.
        ConnectivityManager connectivityManager = (ConnectivityManager)(systemService instanceof ConnectivityManager ? systemService : null);
        // API 21 and above asks for all networks; older versions ask for network types 0 and 1.
        if (Build.VERSION.SDK_INT >= 21) {
            if (null != connectivityManager) {
                connectivityManager.getAllNetworks();
            }
        }else {
            if (null != connectivityManager) {
                connectivityManager.getNetworkInfo(0);
            }

            if (null !=connectivityManager) {
                connectivityManager.getNetworkInfo(1);
            }
        }

    }
}
