/*
 * Singleton preference store named iot-mall-setting; isCommitOnWrite returns the static enabled
 * flag, which starts true and has no setter here.
 */
package com.qihoo.mall.common.storage;

import com.qihoo.frame.storage.PreferenceStore;

/**
 * Mall配置项
 * */
public final class MallSettingStorage extends PreferenceStore {

    public static final MallSettingStorage INSTANCE = new MallSettingStorage();

    private static boolean enabled = true;

    private MallSettingStorage() {
        super("iot-mall-setting");
    }

    @Override
    public boolean isCommitOnWrite() {
        return enabled;
    }
}
