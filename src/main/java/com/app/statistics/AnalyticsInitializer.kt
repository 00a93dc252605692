/*
 * Sets up two analytics agents, Qihoo's QHStatAgent and Umeng, with the same channel, then sends
 * every activity's pause and resume to whatever IStatistics implementation ARouter resolves. A
 * null Application makes init return before any agent is set up or any callback is registered.
 * Lifecycle forwarding is registered last, so both agents are configured before the first
 * forwarded resume, and only activity events after registration reach it.
 */
package com.app.statistics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.adsdk.report.QHStatAgent
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object AnalyticsInitializer {

    @JvmStatic
    fun init(application: Application?, channel: String) {
        if (application == null) return
        initQihoo(application, channel)
        initUmeng(application, channel)

        // The service is looked up through ARouter on every pause and resume rather than cached;
        // the other five callbacks do nothing.
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
                ARouter.getInstance().navigation(IStatistics::class.java).onPause(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                ARouter.getInstance().navigation(IStatistics::class.java).onResume(activity)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun initQihoo(application: Application, channel: String) {
        QHStatAgent.init(application)
        QHStatAgent.setChannel(application, channel)
        QHStatAgent.registerActivity(application)
        QHStatAgent.openActivityDurationTrack(application, false)
        QHStatAgent.initSurvivalFeedback(application)
    }

    private fun initUmeng(application: Application, channel: String) {
        UMConfigure.init(
            application,
            "YOUR_UMENG_APP_KEY",
            channel,
            UMConfigure.DEVICE_TYPE_PHONE,
            null
        )

        // In manual page mode Umeng does not collect pages itself, so pages are counted only from
        // explicit page start and end calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)

        UMConfigure.setLogEnabled(false)
        MobclickAgent.setCatchUncaughtExceptions(true)
    }
}
