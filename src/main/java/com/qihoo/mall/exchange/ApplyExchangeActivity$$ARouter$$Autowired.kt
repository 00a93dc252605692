/*
 * Copies the "order_id" intent extra into an ApplyExchangeActivity's orderId when ARouter injects
 * it, and logs an error if the extra is absent.
 */
package com.qihoo.mall.exchange

import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `ApplyExchangeActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException if inject is given anything other than an
        // ApplyExchangeActivity.
        val substitute = `object` as ApplyExchangeActivity
        substitute.orderId = substitute.intent.getStringExtra("order_id")
        // Validate
        if (null == substitute.orderId) {
            Log.e("ARouter::", "The field 'orderId' is null, in class '" + ApplyExchangeActivity::class.java.name + "!")
        }
    }
}
