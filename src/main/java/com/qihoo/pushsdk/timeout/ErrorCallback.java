/*
 * Declares a single callback that receives the exception an operation failed with.
 */
package com.qihoo.pushsdk.timeout;

public interface ErrorCallback {
    void onError(Exception e);
}
