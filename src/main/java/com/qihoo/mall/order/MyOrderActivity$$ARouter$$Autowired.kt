/*
 * When ARouter injects MyOrderActivity, fills its orderTab from the launching intent's "order_tab"
 * extra and keeps the current value if the extra is absent. A target of any other type throws
 * ClassCastException.
 */
package com.qihoo.mall.order

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `MyOrderActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as MyOrderActivity
        substitute.orderTab = substitute.intent.getIntExtra("order_tab", substitute.orderTab)
    }
}
