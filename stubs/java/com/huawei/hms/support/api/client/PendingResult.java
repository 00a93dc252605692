package com.huawei.hms.support.api.client;

/** Stand-in for the Huawei HMS SDK (not served here): a request whose answer comes later. */
public interface PendingResult<R> {
    void setResultCallback(ResultCallback<R> callback);
}
