/*
 * Receives either the OkHttp response or the exception from a call, together with the HttpRequest
 * that started it.
 */
package com.qihoo.frame.network.callback;

import com.qihoo.frame.network.request.HttpRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求回调
 *
 */
public interface RequestCallback {

    void onResponse(HttpRequest<?> httpRequest, Call call, Response response);

    void onFailure(HttpRequest<?> httpRequest, Call call, Exception e);
}
