package com.qihoo.mall.common.network.simple;

import com.qihoo.frame.network.HttpError;

/**
 * Receives a request's outcome: a typed SimpleResult on success, or an HttpError.
 */
public interface ResponseCallback<T> {
    public abstract void onSuccess(SimpleResult<T> result);

    public abstract void onError(HttpError error);
}
