package com.qihoo.mall.common.event

import android.app.Activity

/**
 * 页面参数
 */
class ActivityParams(val activity: Activity, val title: String? = null, val requestCode: Int? = null) {
}
