/*
 * Keeps an int code for each request, keyed by the request's hashCode, in a concurrent map.
 */
package com.qihoo.frame.network.intercept;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;

/**
 * Request code cache.
 *
 */
public final class RequestCodeStore {

    /**
     * Requests with equal hashCode share one entry.
     */
    private Map<Integer, Integer> codes = new ConcurrentHashMap<>();

    /**
     * Returns the stored code and removes it, so a second call returns 0. A null request or one
     * with no stored code also gives 0.
     */
    public int removeCode(Request request) {
        if (request == null) {
            return 0;
        }
        int code;
        Integer value = codes.get(request.hashCode());
        if (value != null) {
            codes.remove(request.hashCode());
        }
        code = value != null ? value : 0;
        return code;
    }

    public void putCode(Request request, int code) {
        if (request == null) {
            return;
        }
        // A code of 0 is never stored; it clears the entry instead.
        if (code == 0) {
            codes.remove(request.hashCode());
        } else {
            codes.put(request.hashCode(), code);
        }
    }

}
