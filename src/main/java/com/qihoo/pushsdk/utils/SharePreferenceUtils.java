/*
 * Wraps the private qihoo_push_sdk SharedPreferences file with a getter and setter per key. The
 * keys hold switches for message parsing, network, multiplexing and open API use, the stored
 * message ids, the vendor device token and several last-event times. Getters return a fixed
 * default for a key never written. Every setter commits with apply, so a read right after a set in
 * the same process already sees the value, though it may not yet be on disk.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The push SDK's stored settings and state. */
public class SharePreferenceUtils {
    private final SharedPreferences prefs;

    private SharePreferenceUtils(Context context) {
        // Using the application context means a wrapper never keeps an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("qihoo_push_sdk", Context.MODE_PRIVATE);
    }

    /** Android keeps one SharedPreferences a file, so each wrapper reads the same state. */
    public static SharePreferenceUtils getInstance(Context context) {
        // A new wrapper is made on each call and holds nothing beyond the preferences handle.
        return new SharePreferenceUtils(context);
    }

    public boolean getCloseSdkParseMessage() {
        return prefs.getBoolean("close_sdk_parse_message", false);
    }

    public void setCloseSdkParseMessage(boolean value) {
        prefs.edit().putBoolean("close_sdk_parse_message", value).apply();
    }

    public boolean getEnableNetwork() {
        // Network defaults to enabled, while the other switches default to off.
        return prefs.getBoolean("enable_network", true);
    }

    public void setEnableNetwork(boolean value) {
        prefs.edit().putBoolean("enable_network", value).apply();
    }

    public boolean getSupportMultiplex() {
        return prefs.getBoolean("support_multiplex", false);
    }

    public void setSupportMultiplex(boolean value) {
        prefs.edit().putBoolean("support_multiplex", value).apply();
    }

    public boolean getSupportOpenApi() {
        return prefs.getBoolean("support_open_api", false);
    }

    public void setSupportOpenApi(boolean value) {
        prefs.edit().putBoolean("support_open_api", value).apply();
    }

    public String getMessagesId() {
        // Defaults to the text [] rather than an empty string, which reads as an empty JSON array.
        return prefs.getString("messages_id", "[]");
    }

    public void setMessagesId(String value) {
        prefs.edit().putString("messages_id", value).apply();
    }

    public String getManufacturerDeviceToken() {
        return prefs.getString("manufacturer_device_token", "");
    }

    public void setManufacturerDeviceToken(String value) {
        prefs.edit().putString("manufacturer_device_token", value).apply();
    }

    public String getSendTokenLastTime() {
        return prefs.getString("send_token_last_time", "");
    }

    public void setSendTokenLastTime(String value) {
        prefs.edit().putString("send_token_last_time", value).apply();
    }

    public long getQueryGTStatusTime() {
        // The event times are longs that default to 0 when never set.
        return prefs.getLong("query_gt_status_time", 0);
    }

    public void setQueryGTStatusTime(long value) {
        prefs.edit().putLong("query_gt_status_time", value).apply();
    }

    public long getGetuiAliveEventTime() {
        return prefs.getLong("getui_alive_event_time", 0);
    }

    public void setGetuiAliveEventTime(long value) {
        prefs.edit().putLong("getui_alive_event_time", value).apply();
    }

    public long getJiguangAliveEventTime() {
        return prefs.getLong("jiguang_alive_event_time", 0);
    }

    public void setJiguangAliveEventTime(long value) {
        prefs.edit().putLong("jiguang_alive_event_time", value).apply();
    }

    public long getUmengAliveEventTime() {
        return prefs.getLong("umeng_alive_event_time", 0);
    }

    public void setUmengAliveEventTime(long value) {
        prefs.edit().putLong("umeng_alive_event_time", value).apply();
    }

    public void setUmengOpenStatus(boolean value) {
        prefs.edit().putBoolean("umeng_open_status", value).apply();
    }
}
