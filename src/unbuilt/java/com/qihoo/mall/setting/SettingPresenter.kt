package com.qihoo.mall.setting

import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.presenter.BasePresenter

internal class SettingPresenter(settingActivity: SettingActivity) : BasePresenter<SettingActivity, SettingModule>(settingActivity) {
    /**
     * This is set only in onStart, so reading model before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var settingModel: SettingModule
        private set

    override val model: ContextInitializer
        get() = settingModel

    override fun onStart() {
        settingModel = SettingModule()
    }

    override fun onStop() {}
}
