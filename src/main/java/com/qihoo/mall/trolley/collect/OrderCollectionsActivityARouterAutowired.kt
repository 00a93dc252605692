/*
 * Fills the activity's promotion field from the "promotion" intent extra read as a Serializable,
 * and logs an error when the extra is absent. ARouter's inject call in onPageReady runs it.
 */
package com.qihoo.mall.trolley.collect

import android.util.Log
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.data.trolley.Promotion

class `OrderCollectionsActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws if inject receives any other target type.
        val substitute = target as OrderCollectionsActivity
        substitute.promotion = substitute.intent.getSerializableExtra("promotion") as Promotion?
        substitute.promotion ?: Log.e("ARouter::", "The field 'promotion' is null, in class '" + OrderCollectionsActivity::class.java.name + "!")
    }
}
