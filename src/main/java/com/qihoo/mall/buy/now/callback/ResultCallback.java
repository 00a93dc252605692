/*
 * Callback that reports an operation's outcome as a numeric response code plus a message.
 */
package com.qihoo.mall.buy.now.callback;

public interface ResultCallback {
    void onResult(int respCode, String msg);
}
