/*
 * Registers one application-level broadcast receiver for connectivity changes, screen on and off,
 * and two custom mode actions. Connectivity and screen events are handed to ConnectivityTask on
 * the executor from TaskExecutor, and that task calls the registered listeners. The two custom
 * actions instead set QHConfig2 manual or safe mode directly inside onReceive. addListener stores
 * the listener and then calls registerReceiver, which registers only while the static flag is
 * still false.
 */
package com.qihoo.adsdk.report.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.adsdk.report.QHConfig2;
import com.qihoo.adsdk.report.task.TaskExecutor;

import java.util.Collection;
import java.util.EventListener;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ConnectivityMonitor {
    /**
     * Copy-on-write set: a duplicate listener is ignored, and ConnectivityTask can iterate it
     * while listeners are being added without a ConcurrentModificationException.
     */
    static Collection listeners = new CopyOnWriteArraySet();
    /**
     * Set only after registration succeeds. A failed attempt leaves it false, so the next call
     * tries again.
     */
    private static boolean registered = false;

    public static void addListener(Context context, ConnectivityListener2 listener) {
        listeners.add(listener);
        registerReceiver(context);
    }

    /**
     * Each recognised action is handled and then returns. An unrecognised action does nothing. Any
     * throwable, including the NullPointerException from a null action, is logged instead of
     * escaping the receiver.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                String action = intent.getAction();
                CommonUtils2.log("BM", action);

                // Listener dispatch is handed to the TaskExecutor executor instead of running
                // inside onReceive.
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    CommonUtils2.log("BM", "网络状态已经改变");
                    ConnectivityTask task = new ConnectivityTask(context, action);
                    TaskExecutor.getExecutor(context).execute(task);
                    return;
                }

                if (action.equals("android.intent.action.SCREEN_ON")) {
                    CommonUtils2.log("BM", "屏幕已解锁");
                    ConnectivityTask task = new ConnectivityTask(context, action);
                    TaskExecutor.getExecutor(context).execute(task);
                    return;
                }

                if (action.equals("android.intent.action.SCREEN_OFF")) {
                    CommonUtils2.log("BM", "已锁屏");
                    ConnectivityTask task = new ConnectivityTask(context, action);
                    TaskExecutor.getExecutor(context).execute(task);
                    return;
                }

                // The "enable" extra defaults to false, so a broadcast without it turns manual
                // mode off. The same holds for safe mode below.
                if (action.equals("ACTION__MANUAL_MODE")) {
                    QHConfig2.setManualMode(context, intent.getBooleanExtra("enable", false));
                    return;
                }

                if (action.equals("ACTION_SAFE_MODEL")) {
                    QHConfig2.setSafeMode(context, intent.getBooleanExtra("enable", false));
                    return;
                }

            } catch (Throwable e) {
                CommonUtils2.logError("BM", "onReceive", e);
            }
        }
    };

    public static void registerReceiver(Context context) {
        CommonUtils2.log("BM", "StartRegisterReceiver:" + registered + ",listeners.size:" + listeners.size());
        // The static flag guards registration, so repeated addListener calls only add listeners
        // once a registration has succeeded.
        if (!registered) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                filter.addAction("android.intent.action.SCREEN_ON");
                filter.addAction("android.intent.action.SCREEN_OFF");
                filter.addAction("ACTION_SAFE_MODEL");
                filter.addAction("ACTION__MANUAL_MODE");

                // The receiver is not exported (below API 33, senders need the app's signature
                // permission), so the custom actions are only taken from this app. System
                // broadcasts still arrive.
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(receiver, filter,
                            context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
                }
                registered = true;
            } catch (Throwable e) {
                CommonUtils2.logError("BM", "registerBroadcastReceiver", e);
            }
        }
        CommonUtils2.log("BM", "EndRegisterReceiver:" + registered + ",listeners.size:" + listeners.size());
    }

    /**
     * Subtype with no extra methods. ConnectivityTask handles its instances as
     * ConnectivityListener2.
     */
    public interface ConnectivityListener extends ConnectivityListener2 {
    }

    public interface ConnectivityListener2 extends EventListener {

        /**
         * ConnectivityTask calls this for CONNECTIVITY_CHANGE. It passes CommonUtils2's network
         * availability as the first argument and the connection type code as the second.
         */
        void onConnectivityChanged(boolean isAvailable, int type);

        /**
         * ConnectivityTask passes network availability as the first argument and the connection
         * type code as the second.
         */
        void onScreenOn(boolean isDeviceLocked, int screenLockedBefore);

        void onScreenOff();
    }
}
