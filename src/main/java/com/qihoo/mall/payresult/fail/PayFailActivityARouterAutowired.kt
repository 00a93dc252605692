/*
 * Copies the "order_id", "amount" and "order_from" intent extras into PayFailActivity's fields. A
 * missing extra sets its field to null, which overrides any default the field had.
 */
package com.qihoo.mall.payresult.fail

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `PayFailActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(`object`: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // The cast throws ClassCastException unless the target is a PayFailActivity.
    val substitute = `object` as PayFailActivity
    substitute.orderId = substitute.intent.getStringExtra("order_id")
    substitute.amount = substitute.intent.getStringExtra("amount")
    substitute.orderFrom = substitute.intent.getStringExtra("order_from")
  }
}
