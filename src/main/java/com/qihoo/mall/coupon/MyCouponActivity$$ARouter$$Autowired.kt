/*
 * ARouter injector for MyCouponActivity: inject copies the "coupon_tab" int extra from the
 * activity's intent into couponTab, and keeps the current value when the extra is missing.
 */
package com.qihoo.mall.coupon

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `MyCouponActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        val substitute = target as MyCouponActivity?
        substitute!!.couponTab = substitute.intent.getIntExtra("coupon_tab", substitute.couponTab)
    }

}
