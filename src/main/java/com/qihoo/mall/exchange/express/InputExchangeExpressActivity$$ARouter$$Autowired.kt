/*
 * Fills InputExchangeExpressActivity's public fields from its launch intent for ARouter. It looks
 * up the SerializationService first, then copies the three string extras straight into the fields.
 * The company list is parsed from a string extra through that service. Each field that ends up
 * null is only logged. Nothing throws, so the activity still starts with whatever values were
 * found.
 */
package com.qihoo.mall.exchange.express

import android.util.Log

import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `InputExchangeExpressActivity$$ARouter$$Autowired`: ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    // The service is fetched again on every inject call and may be null when no implementation is
    // registered.
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java) as SerializationService?
    val substitute = target as InputExchangeExpressActivity
    substitute.hstr = substitute.getIntent().getStringExtra("hstr")
    if (null == substitute.hstr) {
      Log.e("ARouter::", "The field 'hstr' is null, in class '" + InputExchangeExpressActivity::class.java.getName() + "!")
    }
    substitute.returnId = substitute.getIntent().getStringExtra("return_id")
    if (null == substitute.returnId) {
      Log.e("ARouter::", "The field 'returnId' is null, in class '" + InputExchangeExpressActivity::class.java.getName() + "!")
    }
    substitute.preOrderId = substitute.getIntent().getStringExtra("pre_order_id")
    if (null == substitute.preOrderId) {
      Log.e("ARouter::", "The field 'preOrderId' is null, in class '" + InputExchangeExpressActivity::class.java.getName() + "!")
    }
    if (null != serializationService) {
      // The anonymous TypeWrapper subclass keeps the generic type List<String>, so the service can
      // build a typed list from the extra.
      substitute.expressCompanyList = serializationService!!.parseObject<List<String>>(substitute.getIntent().getStringExtra("express_company_list"), object : TypeWrapper<List<String>>(){}.getType())
    } else {
      Log.e("ARouter::", "You want automatic inject the field 'expressCompanyList' in class 'InputExchangeExpressActivity' , then you should implement 'SerializationService' to support object auto inject!")
    }
    // This check runs after both branches, so a missing service also leads to this null log.
    if (null == substitute.expressCompanyList) {
      Log.e("ARouter::", "The field 'expressCompanyList' is null, in class '" + InputExchangeExpressActivity::class.java.getName() + "!")
    }
  }
}
