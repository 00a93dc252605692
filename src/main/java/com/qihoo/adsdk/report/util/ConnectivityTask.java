/*
 * Handles one broadcast action on the executor. It reads network availability and the connection
 * type once, then calls the callback that matches the action on every registered listener. Any
 * throwable is logged rather than thrown.
 */
package com.qihoo.adsdk.report.util;

import android.content.Context;

import com.qihoo.adsdk.report.DelayedRunnable;
import com.qihoo.adsdk.report.util.ConnectivityMonitor.ConnectivityListener2;

import java.util.Iterator;

final class ConnectivityTask extends DelayedRunnable {
    final Context context;
    final String action;

    ConnectivityTask(Context context, String action) {
        // false: listener dispatch does not wait for an app key.
        super(false);
        this.context = context;
        this.action = action;
    }

    @Override
    public final void doWork() {
        try {
            int connectivityType = CommonUtils2.getConnectionType(context);
            // Read once per task, so every listener in this pass receives the same values.
            boolean isDeviceLocked = CommonUtils2.isNetworkAvailable(context);

            Iterator iter = ConnectivityMonitor.listeners.iterator();
            while (iter.hasNext()) {
                ConnectivityListener2 listener = (ConnectivityListener2) iter.next();
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    listener.onConnectivityChanged(isDeviceLocked, connectivityType);
                } else if (action.equals("android.intent.action.SCREEN_ON")) {
                    listener.onScreenOn(isDeviceLocked, connectivityType);
                } else if (action.equals("android.intent.action.SCREEN_OFF")) {
                    listener.onScreenOff();
                }
            }
        } catch (Throwable e) {
            CommonUtils2.logError("BM", "", e);
        }
    }
}
