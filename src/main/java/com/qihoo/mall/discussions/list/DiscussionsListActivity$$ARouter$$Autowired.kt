/*
 * Fills DiscussionsListActivity's fields from its launching intent: inject looks up the router's
 * serialization service, then copies the product id extra into productId.
 */
package com.qihoo.mall.discussions.list

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `DiscussionsListActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException for any target that is not a DiscussionsListActivity.
        val substitute = target as DiscussionsListActivity
        substitute.productId = substitute.intent.getStringExtra(DiscussionsListActivity.KEY_PRODUCT_ID)
    }
}
