/*
 * Copies the "coupon_id" string extra from the activity's launch intent into
 * CouponProductListActivity.couponId when ARouter injects it, and logs an error under the
 * "ARouter::" tag if the extra is absent.
 */
package com.qihoo.mall.coupon.product

import android.util.Log
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `CouponProductListActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException for any other object, so inject must only be called
        // with a CouponProductListActivity.
        val target = `object` as CouponProductListActivity
        target.couponId = target.intent.getStringExtra("coupon_id")
        // getStringExtra returns null when the intent has no such extra, which overwrites the
        // field's "" default with null.
        if (null == target.couponId) {
            Log.e("ARouter::", "The field 'couponId' is null, in class '" + CouponProductListActivity::class.java.name + "!")
        }
    }
}
