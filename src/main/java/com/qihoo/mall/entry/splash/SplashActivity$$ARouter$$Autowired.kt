/*
 * ARouter syringe for SplashActivity: inject copies the launching intent's "jump" string extra
 * into jumpUrl.
 */
package com.qihoo.mall.entry.splash

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SplashActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be a SplashActivity; any other object makes this cast throw.
        val activity: SplashActivity = target as SplashActivity
        activity.jumpUrl = activity.intent.getStringExtra("jump")
    }

}
