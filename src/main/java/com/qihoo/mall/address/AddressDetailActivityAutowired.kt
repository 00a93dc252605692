/*
 * Copies the launch-intent extras into the fields of AddressDetailActivity, following ARouter's
 * injection contract. Each number field keeps its prior value when its extra is absent.
 * addressItem and orderId instead become null.
 */
package com.qihoo.mall.address

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.data.address.AddressItem

class `AddressDetailActivity$$ARouter$$Autowired`: ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        var substitute = `object` as AddressDetailActivity
        substitute.extraAddressId = substitute.intent.getLongExtra(
            "addressEx", substitute.extraAddressId
        )
        // A null item leaves the screen with an empty form.
        substitute.addressItem =
            substitute.intent.getParcelableExtra<AddressItem>("addressDetailItem")
        substitute.addressType = substitute.intent.getIntExtra(
            "addressDetailType", substitute.addressType
        )
        substitute.addressId = substitute.intent.getIntExtra(
            "addressDetailId", substitute.addressId
        )
        substitute.orderId = substitute.intent.getStringExtra("addressDetailOrderId")
    }

}
