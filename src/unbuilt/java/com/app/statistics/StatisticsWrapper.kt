package com.app.statistics

import android.content.Context
import android.text.TextUtils
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.sdk.report.QHStatAgent
import com.umeng.analytics.MobclickAgent

/**
 * Every call goes to both QHStatAgent and MobclickAgent. Calls with a null context, or an empty
 * page or event name, are dropped without reaching either agent.
 */
class StatisticsWrapper : IStatistics {
    override fun init2(context: Context?) {
        if (context != null) {
            QHStatAgent.e(context)
            MobclickAgent.onResume(context)
        }
    }

    override fun onEvent(context: Context?, page: String) {
        if (context != null && !TextUtils.isEmpty(page)) {
            QHStatAgent.b(context, page)
            MobclickAgent.onPageStart(page)
        }
    }

    /**
     * Unlike the other methods, context is not checked here and reaches both agents exactly as
     * given.
     */
    override fun onEventWithParams(context: Context?, event: String, map: HashMap<String, String>) {
        QHStatAgent.a(context, event, map)
        MobclickAgent.onEvent(context, event, map)
    }

    override fun onPause(context: Context?) {
        if (context != null) {
            QHStatAgent.d(context)
            MobclickAgent.onPause(context)
        }
    }

    override fun onPageStart(context: Context?, page: String) {
        if (context != null && !TextUtils.isEmpty(page)) {
            QHStatAgent.c(context, page)
            MobclickAgent.onPageEnd(page)
        }
    }

    override fun onPageEnd(context: Context?, event: String) {
        if (context != null && !TextUtils.isEmpty(event)) {
            QHStatAgent.a(context, event)
            MobclickAgent.onEvent(context, event)
        }
    }
}
