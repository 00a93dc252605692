/*
 * When ARouter injects a GuideActivity, this copies the launching intent's "jump" string extra
 * into jumpUrl.
 */
package com.qihoo.mall.entry.guide

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `GuideActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(activity: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any object that is not a GuideActivity makes this cast throw ClassCastException.
        val substitute = activity as GuideActivity

        // Bundle Extras
        substitute.jumpUrl = substitute.intent.getStringExtra("jump")
    }
}
