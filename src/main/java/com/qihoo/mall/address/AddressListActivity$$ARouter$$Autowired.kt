/*
 * Fills AddressListActivity's routed fields from its launch intent when ARouter injects it. Each
 * extra is read with the field's current value as its default, so a missing extra leaves
 * addressExtra, listType or selectPosition at its existing value.
 */
package com.qihoo.mall.address

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `AddressListActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as AddressListActivity
        substitute.addressExtra = substitute.intent.getLongExtra("addressEx", substitute.addressExtra)
        substitute.listType = substitute.intent.getIntExtra("addressListType", substitute.listType)
        substitute.selectPosition = substitute.intent.getIntExtra("addressListSelectPosition", substitute.selectPosition)
    }
}
