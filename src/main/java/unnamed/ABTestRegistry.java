/*
 * Keeps one process-wide registry that maps app keys to test listeners and ties the listeners'
 * lifetime to broadcast receivers. setListener registers an ABTestUpdateReceiver for the
 * package-scoped TEST_UPDATED action when the first listener arrives, and unregisters it once the
 * last listener is removed. registerCompletedReceiver separately registers a receiver for
 * TEST_UPDATED_COMPLETED, the action that sendUpdateCompleted broadcasts. The receivers look up
 * the listener in the shared map by the intent's appKey extra, so broadcasts for a key do nothing
 * until a listener is set for that key.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.adsdk.report.abtest.ABTestFlags;
import com.qihoo.adsdk.report.abtest.ABTestListener;
import com.qihoo.adsdk.report.abtest.ABTestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ABTestRegistry {
    public static final ABTestRegistry instance = new ABTestRegistry();
    /**
     * Keyed by app key with at most one listener per key, so a second setListener for the same key
     * replaces the first.
     */
    Map<String, ABTestListener> listeners = new HashMap();

    private List<String> keys = new ArrayList();

    private BroadcastReceiver updateReceiver;
    private BroadcastReceiver completedReceiver;

    ABTestRegistry() {
    }

    /**
     * Prefixes the action with the package name: for package com.example.app the update action
     * becomes com.example.app.TEST_UPDATED, so actions from different apps stay distinct.
     */
    static String buildAction(Context context, String suffix) {
        return context.getPackageName() + suffix;
    }

    static void sendUpdateCompleted(Context context, String appKey) {
        ABTestFlags.logDebug("sendTestUpdateCompleted");
        Intent intent = new Intent(buildAction(context, ".TEST_UPDATED_COMPLETED"));
        intent.putExtra("appKey", appKey);
        context.sendBroadcast(intent);
    }

    public synchronized void registerCompletedReceiver(Context context) {
        if (context == null) {
            ABTestFlags.logError("context is null.", new Throwable());
            return;
        }

        // Registers the receiver at most once per registry; later calls return without registering
        // again, and nothing here unregisters it.
        if (this.completedReceiver == null) {
            BroadcastReceiver completedReceiver = new ABTestUpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(buildAction(context, ".TEST_UPDATED_COMPLETED"));
            this.completedReceiver = completedReceiver;
            context.registerReceiver(completedReceiver, intentFilter);
        }
    }

    synchronized void setListener(String appKey, ABTestListener listener) {
        Context context = ABTestManager.context;
        if (context == null) {
            ABTestFlags.logError("context is null.", new Throwable());
            return;
        }

        if (listener == null) {
            this.listeners.remove(appKey);
            // The shared receiver is removed only when the map becomes empty, so listeners for
            // other keys keep getting updates.
            if (this.updateReceiver != null && this.listeners.isEmpty()) {
                context.unregisterReceiver(this.updateReceiver);
                this.updateReceiver = null;
            }
            return;
        }

        // A single update receiver serves every key, and ABTestUpdateReceiver picks the listener
        // by the appKey extra.
        if (this.updateReceiver == null) {
            BroadcastReceiver broadcastReceiver = new ABTestUpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(buildAction(context, ".TEST_UPDATED"));
            this.updateReceiver = broadcastReceiver;
            context.registerReceiver(broadcastReceiver, intentFilter);
        }

        this.listeners.put(appKey, listener);
    }
}
