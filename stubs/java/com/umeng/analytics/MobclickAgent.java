/*
 * Stand-in for Umeng's analytics agent (com.umeng.analytics), which no registry here serves: only
 * the members the app calls. There is no Umeng server to send to, so each page, event, session
 * and crash is handed to the app's log (tag "MobclickAgent"), with the app key and channel given
 * to UMConfigure.init.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum PageMode { AUTO, MANUAL }

    private static PageMode pageMode = PageMode.AUTO;

    private MobclickAgent() {
    }

    /** In AUTO mode a session's resume and pause also count as its activity's page. */
    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    /** Logs an uncaught exception as a crash, then hands it to the handler that was there. */
    public static void setCatchUncaughtExceptions(boolean enabled) {
        if (!enabled) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e(TAG, "crash " + UMConfigure.source(), e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + name(context) + " " + UMConfigure.source());
        if (pageMode == PageMode.AUTO) {
            onPageStart(name(context));
        }
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + name(context) + " " + UMConfigure.source());
        if (pageMode == PageMode.AUTO) {
            onPageEnd(name(context));
        }
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "page start " + page + " " + UMConfigure.source());
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "page end " + page + " " + UMConfigure.source());
    }

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "event " + event + " " + UMConfigure.source());
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        Log.i(TAG, "event " + event + " " + params + " " + UMConfigure.source());
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
