/*
 * Callback interface with one method, onComplete, which takes no arguments and returns nothing.
 */
package com.qihoo.mall.mnemosyne.callback;

public interface Callback2 {
    void onComplete();
}
