/*
 * Callback that receives a Context. Both the default init and Helper.init do nothing.
 */
package com.qihoo.frame.init;

import android.content.Context;

/**
 * 接收Context的回调
 */
public interface ContextInitializer {

    default void init(Context context) {
    }

    /**
     * Helper
     */
    final class Helper {
        public static void init(ContextInitializer init,
                                Context context) {
        }
    }
}
