/*
 * Generic listener that reports either a failure, as a code and a message, or a success carrying a
 * typed result.
 */
package com.qihoo.mall.common.listener;

public interface ResultListener2<T> {
    void onFailure(int code, String message);

    void onSuccess(T result);

    public final class ListenerDefaults {
        public static <T> void reportFailure(ResultListener2<T> listener, int code, String message) {
        }
    }
}
