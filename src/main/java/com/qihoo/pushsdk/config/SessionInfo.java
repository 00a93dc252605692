/*
 * Immutable value built by ConfigLoader from the dispatch answer: the push server's host and port,
 * the heartbeat interval in milliseconds and the dispatch timestamp.
 */
package com.qihoo.pushsdk.config;

/** One push session's server address and heartbeat, as the dispatch server handed them out. */
public class SessionInfo {
    private final String host;
    private final int port;
    private final long heartbeatInterval;
    private final long timestamp;

    public SessionInfo(String host, int port, long heartbeatInterval, long timestamp) {
        this.host = host;
        this.port = port;
        this.heartbeatInterval = heartbeatInterval;
        this.timestamp = timestamp;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public long getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
