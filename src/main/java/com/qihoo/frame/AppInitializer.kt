/*
 * Runs the one-time startup setup: saves the Application as the shared context, starts activity
 * tracking, initializes routing, and records the app name, channel and build number.
 */
package com.qihoo.frame

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.activity.ActivityStack
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.frame.utils.util.AppInfo
import com.qihoo.frame.utils.util.ChannelUtils

object AppInitializer {
    private fun initRouter(application: Application) {
        ARouter.init(application)
    }

    fun init(application: Application, appName: String, buildNumber: String) {
        AppContext2.context = application
        ActivityStack.register(application)
        initRouter(application)
        // The return value is discarded. The next line reads ChannelUtils.cachedChannel, so this
        // call comes before it.
        ChannelUtils.getChannel(application)
        AppInfo.initialize(appName, ChannelUtils.cachedChannel, buildNumber)
    }
}
