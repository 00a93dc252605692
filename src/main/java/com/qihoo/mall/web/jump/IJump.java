/*
 * Routes a URL to a destination and returns a JUMPER result; by default it does not intercept and
 * runs asynchronously.
 */
package com.qihoo.mall.web.jump;

import android.content.Context;
import android.os.Bundle;

/**
 * 通过Url的模式，分析要跳转到哪里？
 */
public interface IJump {

    JUMPER jump(Context context, String url, Bundle bundle);

    default boolean shouldIntercept() {
        return false;
    }

    default boolean isAsync() {
        return true;
    }

}
