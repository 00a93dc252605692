/*
 * Hook that receives an HttpRequest of any body type and returns nothing.
 */
package com.qihoo.frame.network.intercept;

import com.qihoo.frame.network.request.HttpRequest;

/**
 * 拦截器
 */
public interface RequestInterceptor {

    void intercept(HttpRequest<?> request);

}
