/*
 * Fills OpenInvoiceActivity's fields from the extras of the Intent that started it when ARouter
 * injection runs on that activity. The two primitive extras fall back to the field's current
 * value. The invoice, history, order id and token are read as they are, so a missing extra leaves
 * them null, and a missing invoice is only logged.
 */
package com.qihoo.mall.invoice

import android.util.Log
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.data.bill.InvoiceEntity
import com.qihoo.mall.data.bill.InvoiceInfo

class `OpenInvoiceActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as OpenInvoiceActivity
        // Read under the key ex; without that extra the activity keeps its own default of 0.
        substitute.extraId = substitute.intent.getLongExtra(
            "ex",
            substitute.extraId
        )
        substitute.action = substitute.intent.getIntExtra(
            "action",
            substitute.action
        )
        // OpenInvoiceActivity dereferences this with !! when restoring and collecting, so the
        // caller must pass invoice_info for the page to work.
        substitute.invoiceEntity =
            substitute.intent.getSerializableExtra("invoice_info") as InvoiceEntity?
        if (null == substitute.invoiceEntity) {
            Log.e(
                "ARouter::",
                """The field 'invoice' is null, in class '${OpenInvoiceActivity::class.java.name}!"""
            )
        }
        substitute.invoiceHistory =
            substitute.intent.getSerializableExtra("invoice_history") as java.util.ArrayList<InvoiceInfo>?
        substitute.orderId = substitute.intent.getStringExtra("order_id")
        substitute.token = substitute.intent.getStringExtra("token")
    }
}
