/*
 * connect reports SERVICE_MISSING to the failure listener at once; this stub drops what addApi and
 * addConnectionCallbacks get, so onConnected never fires, unlike the HMS client.
 */
package com.huawei.hms.api;

import android.content.Context;

/**
 * Stand-in for the Huawei HMS SDK's API client (not served by any registry here). It answers as a
 * phone without HMS does: connecting fails with SERVICE_MISSING and it is never connected.
 */
public class HuaweiApiClient {

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final OnConnectionFailedListener failedListener;

    private HuaweiApiClient(Context context, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.failedListener = failedListener;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (failedListener != null) {
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
    }

    public void disconnect() {
    }

    public boolean isConnected() {
        return false;
    }

    public static class Builder {
        private final Context context;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(context, failedListener);
        }
    }
}
