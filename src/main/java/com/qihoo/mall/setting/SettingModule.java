/*
 * Registers the settings module as a ContextInitializer and passes init straight to the shared
 * helper.
 */
package com.qihoo.mall.setting;

import android.content.Context;

import com.qihoo.frame.init.ContextInitializer;

public final class SettingModule implements ContextInitializer {

    public SettingModule() {

    }

    @Override public void init(Context context) {
        ContextInitializer.Helper.init(this, context);
    }
}
