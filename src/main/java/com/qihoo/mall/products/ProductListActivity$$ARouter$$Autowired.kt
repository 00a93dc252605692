package com.qihoo.mall.products

import android.util.Log
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Fills ProductListActivity's @Autowired fields from the extras of the route /products/productList,
 * as ARouter's injector for the class; key_title is required and only logged when missing.
 */
class `ProductListActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as ProductListActivity
    substitute.titleText = substitute.intent.getStringExtra("key_title")
    if (null == substitute.titleText) {
      Log.e("ARouter::", "The field 'titleText' is null, in class '" + ProductListActivity::class.java.name + "!")
    }
    substitute.category = substitute.intent.getStringExtra("key_cate")
    substitute.brand = substitute.intent.getStringExtra("key_brand")
    substitute.query = substitute.intent.getStringExtra("key_q")
    substitute.url = substitute.intent.getStringExtra("key_url")
  }
}
