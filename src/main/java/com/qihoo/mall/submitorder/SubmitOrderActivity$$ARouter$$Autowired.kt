/*
 * Fills SubmitOrderActivity's orderInfo and product from its intent extras "order" and "product"
 * when ARouter injects it.
 */
package com.qihoo.mall.submitorder

import android.util.Log
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// The class name is looked up by ARouter when injecting SubmitOrderActivity.
class `SubmitOrderActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // target must be a SubmitOrderActivity, or this cast throws ClassCastException.
        val substitute = target as SubmitOrderActivity

        substitute.orderInfo = substitute.getIntent().getParcelableExtra("order")
        // Only "order" is checked; a missing one is logged but injection goes on, while a missing
        // "product" is not logged.
        if (null == substitute.orderInfo) {
            Log.e("ARouter::", "The field 'order' is null, in class '" + SubmitOrderActivity::class.java.getName() + "!")
        }

        substitute.product = substitute.getIntent().getParcelableExtra("product")
    }
}
