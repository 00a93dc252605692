package com.huawei.hms.api;

/**
 * Stand-in for the Huawei HMS SDK (not served by any registry here): why a connection to HMS
 * failed. SERVICE_MISSING is the answer on a phone without HMS.
 */
public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
