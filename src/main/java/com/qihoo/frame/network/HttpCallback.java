package com.qihoo.frame.network;

/**
 * The type Http callback.
 */
public interface HttpCallback<T> {

    /**
     * The callback when succeed.
     *
     * @param data The response data.
     */
    void onSuccess(T data);

    /**
     * Error when request onError.
     */
    void onError(HttpError error);

}
