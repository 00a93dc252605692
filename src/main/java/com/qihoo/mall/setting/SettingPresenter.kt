package com.qihoo.mall.setting

import com.qihoo.frame.presenter.BasePresenter

internal class SettingPresenter(settingActivity: SettingActivity) : BasePresenter<SettingActivity, SettingModule>(settingActivity) {
    /**
     * This is set only in onStart, so the model is null before then.
     */
    var settingModel: SettingModule? = null
        private set

    override fun getModel(): SettingModule? = settingModel

    override fun onStart() {
        settingModel = SettingModule()
    }

    override fun onStop() {}
}
