package com.huawei.hms.support.api.client;

/** Stand-in for the Huawei HMS SDK (not served here): the answer to a pending request. */
public interface ResultCallback<R> {
    void onResult(R result);
}
