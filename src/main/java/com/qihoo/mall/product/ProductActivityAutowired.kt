/*
 * Copies the route's id extra into ProductActivity.productId when ARouter calls inject on that
 * activity.
 */
package com.qihoo.mall.product

import android.util.Log
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter looks this class up by its name, so the name must stay as it is.
class `ProductActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    /**
     * The argument must be a ProductActivity, or the cast throws. A missing id leaves productId
     * null and only logs an error; the activity carries on.
     */
    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object`
                as ProductActivity
        substitute.productId = substitute
                .intent.getStringExtra("id")

        if (substitute.productId == null) {
            Log.e("ARouter::", "The field 'id' is null, in class '" + ProductActivity::class.java.name + "!")
        }
    }
}
