/*
 * Fills the activity's orderId from the launching intent's "order_id" string extra when ARouter
 * injects it. A missing extra only logs an error, so orderId stays null and the screen still
 * opens.
 */
package com.qihoo.mall.discussions.edit

import android.util.Log

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `DiscussionsEditorActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as DiscussionsEditorActivity

        substitute.orderId = substitute.intent.getStringExtra("order_id")

        if (substitute.orderId == null) {
            Log.e(
                "ARouter::",
                "The field 'id' is null, in class '" + DiscussionsEditorActivity::class.java.name + "!"
            )
        }
    }
}
