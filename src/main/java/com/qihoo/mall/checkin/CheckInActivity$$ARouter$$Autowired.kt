/*
 * Copies the need_request, checked, days and time extras from a CheckInActivity's launch intent
 * into its public fields.
 */
package com.qihoo.mall.checkin

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `CheckInActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(o: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val t: CheckInActivity = o as CheckInActivity
        // Each field's current value is the default, so a missing extra leaves the field's
        // initializer value in place; for example, time stays the moment the activity was created.
        t.needRequest = t.intent.getBooleanExtra("need_request", t.needRequest)
        t.checked = t.intent.getBooleanExtra("checked", t.checked)
        t.days = t.intent.getIntExtra("days", t.days)
        t.time = t.intent.getLongExtra("time", t.time)
    }
}
