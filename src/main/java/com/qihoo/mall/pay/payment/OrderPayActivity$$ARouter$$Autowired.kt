/*
 * Copies the order_from, order_id and amount string extras of the launching intent into the
 * matching fields of an OrderPayActivity when ARouter injection runs.
 */
package com.qihoo.mall.pay.payment

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `OrderPayActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        `object` as OrderPayActivity
        // An absent extra yields null, overwriting the field's default, such as orderFrom's.
        `object`.orderFrom = `object`.intent.getStringExtra("order_from")
        `object`.orderId = `object`.intent.getStringExtra("order_id")
        `object`.amount = `object`.intent.getStringExtra("amount")
    }
}
