package com.qihoo.livecloud.authentication;

/**
 * Stand-in for the video cloud SDK's licence service (com.qihoo.livecloud.authentication.QHVCAppAuth:
 * not in the tree, not served). No licence can be verified here, so it refuses every app: each check
 * answers onFailed, never onSuccess.
 */
public final class QHVCAppAuth {
    /** The code of a refused check. */
    public static final int ERROR_NOT_LICENSED = -1;

    private QHVCAppAuth() {
    }

    public interface ResultCallback {
        void onSuccess(Object data);

        void onFailed(int errCode, String errMsg);
    }

    /** Checks the app's licence for appId, as QHVCSdk.validityCheck asks: always refused. */
    public static void check(String appId, String packageName, String token, long timestamp, int random, ResultCallback callback) {
        callback.onFailed(ERROR_NOT_LICENSED, "app " + packageName + " (appid " + appId + ") is not licensed");
    }
}
