/*
 * Holds a shared list of RequestInterceptor objects and passes each HttpRequest through them.
 */
package com.qihoo.frame.network.intercept

import com.qihoo.frame.network.request.HttpRequest

import java.util.LinkedList

class RequestInterceptors {
    private val listeners = LinkedList<RequestInterceptor>()

    /**
     * Calls each interceptor in list order; with none registered it does nothing.
     */
    fun dispatchRequest(request: HttpRequest<*>) {
        listeners.forEach { interceptor ->
            interceptor.intercept(request)
        }
    }

    companion object {
        private val instance = RequestInterceptors()
        fun getInstance(): RequestInterceptors {
            return instance
        }
    }
}
