/*
 * Implements IStatistics by forwarding every call except init to both QHStatAgent and
 * MobclickAgent, so the two agents receive the same context and names. init is left to the
 * interface's default body. Calls with a null context, and the methods taking a page or event name
 * when that name is empty, return before either agent is called; onEventWithParams has no such
 * check.
 */
package com.app.statistics

import android.content.Context
import android.text.TextUtils
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.adsdk.report.QHStatAgent
import com.umeng.analytics.MobclickAgent

class StatisticsWrapper : IStatistics {
    override fun init(context: Context?) = IStatistics.DefaultImpls.init(this, context)

    /**
     * A null context skips both agents together, which keeps their resume and pause calls matched
     * one for one.
     */
    override fun onResume(context: Context?) {
        if (context != null) {
            QHStatAgent.onResume(context)
            MobclickAgent.onResume(context)
        }
    }

    override fun onEvent(context: Context?, page: String) {
        if (context != null && !TextUtils.isEmpty(page)) {
            QHStatAgent.onPageStart(context, page)
            MobclickAgent.onPageStart(page)
        }
    }

    override fun onEventWithParams(context: Context?, event: String, map: HashMap<String, String>) {
        QHStatAgent.onEventWithMap(context, event, map)
        MobclickAgent.onEvent(context, event, map)
    }

    override fun onPause(context: Context?) {
        if (context != null) {
            QHStatAgent.onPause(context)
            MobclickAgent.onPause(context)
        }
    }

    override fun onPageStart(context: Context?, page: String) {
        if (context != null && !TextUtils.isEmpty(page)) {
            QHStatAgent.onPageEnd(context, page)
            MobclickAgent.onPageEnd(page)
        }
    }

    override fun onPageEnd(context: Context?, event: String) {
        if (context != null && !TextUtils.isEmpty(event)) {
            QHStatAgent.onEventWithMap(context, event, null)
            MobclickAgent.onEvent(context, event)
        }
    }
}
