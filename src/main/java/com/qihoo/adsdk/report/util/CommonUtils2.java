/*
 * Static helpers that the report agent shares: logging gated on the agent's logging switch, an app
 * key held in a static field, connection type read from ConnectivityManager, HTTP connection
 * setup, and the send path. sendReport brings them together. It checks canUpload, then takes the
 * "report" lock, makes sure ReportFacade has an engine, flushes it and has ReportSender send the
 * next package. It always releases the lock in finally. The channel lookup depends on the app key
 * that was set earlier: setAppKey (which AppInfo.init calls when no key is set yet) changes which
 * stored name getChannelCode reads.
 */
package com.qihoo.adsdk.report.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.qihoo.adsdk.report.QHConfig2;
import com.qihoo.adsdk.report.QHStatAgent;
import com.qihoo.adsdk.report.network.ReportSender;
import com.qihoo.adsdk.report.store.ReportFacade;
import com.qihoo.sdk.qhdeviceid.QHDevice;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The agent's helpers: its log, app key and channel, the device and network it runs on, and the
 * send of what it has stored.
 */
public final class CommonUtils2 {
    /** Connection types: none, Wi-Fi, and any other network. */
    public static final int NETWORK_NONE = -1;
    /**
     * NETWORK_WIFI is -101, so it cannot collide with NETWORK_MOBILE's 0 or NETWORK_NONE's -1.
     * NetworkUtil.refresh saves whichever of the three getConnectionType returns under "ne".
     */
    public static final int NETWORK_WIFI = -101;
    public static final int NETWORK_MOBILE = 0;

    /**
     * Held only in memory, so it is null in each new process until setAppKey runs again.
     */
    private static String appKey;

    private CommonUtils2() {
    }

    // ---- log: debug lines only with QHStatAgent.setLoggingEnabled(true) ----

    public static void log(String tag, String message) {
        // Debug lines are dropped unless logging is switched on. The warning and error methods
        // below always write.
        if (QHStatAgent.isLoggingEnabled()) {
            Log.d(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        log(tag, message);
    }

    public static void logWarn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logError(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void logException(String tag, String message, Throwable e) {
        logError(tag, message, e);
    }

    public static String stackTraceOf(Throwable e) {
        return Log.getStackTraceString(e);
    }

    // ---- app ----

    public static String getAppKey(Context context) {
        return appKey;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    /** The channel setChannel kept for the app key. */
    public static String getChannelCode(Context context) {
        // The stored name is the app key followed by "ch" when a key is set, and plain "ch" when
        // it is null. A missing entry reads as null.
        return NetworkUtil.getScopedString(appKey, context, "ch", null, true);
    }

    public static String getAppVersion(Context context) {
        try {
            // Any failure, including a missing package, yields an empty string, so callers never
            // get null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        return QHDevice.getDeviceId(context, QHDevice.DataType.M2);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getProcessName(int pid) {
        return Application.getProcessName();
    }

    public static String pidToString(int pid) {
        return String.valueOf(pid);
    }

    // ---- network ----

    public static int getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network and a network that exists but is not connected all
        // end as NETWORK_NONE.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, such as cellular or Ethernet, counts as
        // NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkType(Context context) {
        int type = getConnectionType(context);
        return type == NETWORK_NONE ? "none" : (type == NETWORK_WIFI ? "wifi" : "mobile");
    }

    /** The SIM's operator code (MCC and MNC), "" without one. */
    public static String getOperator(String simOperator) {
        return simOperator == null ? "" : simOperator;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static long getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Throwable e) {
            return 0;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return getConnectionType(context) != NETWORK_NONE;
    }

    /** Seconds between timed uploads: 1 minute on Wi-Fi, 3 on other networks, none offline. */
    public static long getUploadInterval(Context context, QHStatAgent.DataUploadLevel level) {
        int type = getConnectionType(context);
        // Example: Wi-Fi gives 60 and cellular gives 180. Offline gives 0, meaning no interval.
        return type == NETWORK_NONE ? 0 : (type == NETWORK_WIFI ? 60 : 180);
    }

    /** A form body, when given, is posted in charset. */
    public static HttpURLConnection openConnection(String url, String method, String body, String charset) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // With no body nothing is written here. With a body, writing it to the output stream sends
        // the request before the connection is returned.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes(charset));
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                // A failed write tears the connection down before rethrowing, so callers get
                // either a written connection or an exception.
                connection.disconnect();
                throw e;
            }
        }
        return connection;
    }

    public static String readStream(InputStream in, String charset) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads 4 KB at a time until read returns a count that is not positive (-1 at end of
        // stream). All bytes are then decoded at once, so a multi-byte character split across two
        // reads still decodes whole.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(charset);
    }

    public static String encode(String text) throws Exception {
        // Form encoding in UTF-8: a space becomes "+" and "a&b" becomes "a%26b".
        return URLEncoder.encode(text, "UTF-8");
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored and any failure on close is swallowed, so this can be called from
        // finally blocks without masking another exception.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignored) {
        }
    }

    // ---- sending ----

    /** 1: each report is sent when recorded; 0: the upload timer sends. */
    public static int getReportModel(Context context) {
        // The value is stored as text. A missing or non-numeric value reads as 0 through
        // NetworkUtil.getLong, and the long is then narrowed to int.
        return (int) NetworkUtil.getLong(context, "local_report_policy", 0L);
    }

    public static void resetReportModel(Context context) {
        // Removing the key, rather than writing 0, makes getReportModel fall back to its default
        // of 0.
        NetworkUtil.remove(context, "local_report_policy");
    }

    /** Not in manual or safe mode, and online. */
    public static boolean canUpload(Context context) {
        return !QHConfig2.isManualMode(context) && !QHConfig2.isSafeMode(context) && isNetworkAvailable(context);
    }

    public static boolean hasPendingReport(Context context) {
        // Inverts ReportFacade.checkPolicy: a false policy check counts as having something to
        // send.
        return !ReportFacade.checkPolicy(context);
    }

    /**
     * Packs what is recorded and sends the stored packages now, unless another send holds the lock.
     * Both kinds of call send at once; the upload timer takes what a failed send left.
     */
    public static void sendReport(Context context, boolean immediate) {
        log("QHStatAgent", "sendReport immediate: " + immediate);
        // Offline, manual mode or safe mode returns before the lock is taken, so nothing is
        // flushed and stored packages wait for a later call.
        if (!canUpload(context)) {
            return;
        }
        ReportLock lock = ReportLock.obtain(context, "report");
        try {
            // When another holder has the lock this call does nothing, but close below still runs
            // on the lock obtained here.
            if (lock.tryLock()) {
                // The engine is made on demand, so a send that runs before ReportFacade.init still
                // has an engine to flush.
                if (ReportFacade.engine == null) {
                    ReportFacade.init(context);
                }
                // Flushing before sending lets events recorded just before this call go out in
                // this send rather than a later one.
                ReportFacade.engine.flush();
                ReportSender.sendNextPackage();
            }
        } finally {
            lock.close();
        }
    }

    public static ExecutorService createExecutor() {
        // One worker thread, so submitted tasks never overlap and run in the order they were
        // submitted.
        return Executors.newSingleThreadExecutor();
    }

    // ---- bits and bytes ----

    public static boolean isBitSet(long bits, int bit) {
        // Shifts the wanted bit down to position 0 and masks it. For example, bits 5 (binary 101)
        // gives true for bits 0 and 2 and false for bit 1. Because getDebugFlags defaults to -1,
        // every bit reads as set until a value is stored.
        return ((bits >> bit) & 1L) == 1L;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two uppercase hex digits, with negative bytes printed unsigned: -1
            // gives "FF" and 10 gives "0A". The result is therefore twice as long as the input.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static String bytesToString(byte[] bytes) {
        // Always UTF-8, whatever the device's default charset.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String dumpBytes(byte[] bytes) {
        return toHex(bytes);
    }
}
