package com.qihoo.pushsdk.config;

/** The push stack's settings: the app it binds for, its timeouts, and when its config was loaded. */
public class PushConfigStore {
    private static final PushConfigStore instance = new PushConfigStore();
    private String appId;
    private long timestamp;
    private long heartBeatTimeOut = 60 * 1000;
    private long minHeartBeatTimeOut = 60 * 1000;
    private long maxHeartBeatTimeOut = 60 * 1000;

    public static PushConfigStore getInstance() {
        return instance;
    }

    /** The app id is the product the client binds for. */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getProductId() {
        return appId;
    }

    public long getBindTimeout() {
        return 10 * 1000;
    }

    public long getConnectTimeout() {
        return 10 * 1000;
    }

    public long getPingTimeout() {
        return 10 * 1000;
    }

    public long getTimestamp() {
        return timestamp;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** The heartbeat interval a session uses, held within its bounds. */
    long getHeartBeatTimeOut() {
        return Math.max(minHeartBeatTimeOut, Math.min(maxHeartBeatTimeOut, heartBeatTimeOut));
    }

    public void setHeartBeatTimeOut(long timeOut) {
        heartBeatTimeOut = timeOut;
    }

    public void setMinHeartBeatTimeOut(long timeOut) {
        minHeartBeatTimeOut = timeOut;
    }

    public void setMaxHeartBeatTimeOut(long timeOut) {
        maxHeartBeatTimeOut = timeOut;
    }
}
