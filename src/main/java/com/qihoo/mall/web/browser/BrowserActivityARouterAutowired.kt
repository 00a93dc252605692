/*
 * Fills BrowserActivity's url and extras from its launching intent when ARouter.inject runs,
 * reading the "url" string extra and the "extra" parcelable extra.
 */
package com.qihoo.mall.web.browser

import android.util.Log

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `BrowserActivity$$ARouter$$Autowired` : ISyringe  {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as BrowserActivity
        substitute.url = substitute.getIntent().getStringExtra("url")

        // A missing url is only logged; injection goes on and extras is still set.
        if (null == substitute.url) {
            Log.e("ARouter::",
                    "The field 'url' is null, in class '" + BrowserActivity::class.java.name
                            + "!")
        }

        substitute.extras = substitute.getIntent().getParcelableExtra("extra")
    }
}
