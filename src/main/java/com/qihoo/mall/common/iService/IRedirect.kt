/*
 * Defines a page-navigation service found through ARouter. The two convenience navigate calls both
 * pass through navigateWithOptions, so an implementer only has to supply that method and
 * buildIntent.
 */
package com.qihoo.mall.common.iService

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 通过 ARouter 提供的页面跳转服务，可直接跳转或获取跳转用的 Intent
 */
interface IRedirect : IProvider {
    override fun init(context: Context) {
    }

    /**
     * Does not clear history and passes no extras.
     */
    fun navigate(context: Context, path: String?) {
        navigateWithOptions(context, path, false, null)
    }

    fun navigateWithFlag(context: Context, path: String?, isClearHistory: Boolean) {
        navigateWithOptions(context, path, isClearHistory, null)
    }

    fun navigateWithOptions(context: Context, path: String?,isClearHistory: Boolean,customBundle: Bundle?)
    fun buildIntent(context: Context, path: String?): Intent
}
