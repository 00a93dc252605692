/*
 * Sends an order's invoice details to the server as one POST request built with SimpleRequest,
 * with every invoice field passed as a request header and a loading indicator enabled.
 */
package com.qihoo.mall.invoice

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.data.bill.InvoiceEntity

class InvoiceSubmitter(private val context: Context) : ContextInitializer {

    /**
     * A null phone, email or tax number is sent as an empty header value, and the order id goes
     * out under both order_id and id; the outcome reaches callback, which may be null.
     */
    fun submitInvoice(token: String, orderId: String, invoice: InvoiceEntity, callback: ResponseCallback<Any>?) {
        SimpleRequest.Builder(context, Any::class.java, null)
            .setUrl(InvoiceUrls.getUpdateBillUrl())
            .setLoadingEnabled(true)
            .addHeader("order_id", orderId)
            .addHeader("bill_mobile", invoice.invoicePhoneNumber ?: "")
            .addHeader("bill_email", invoice.invoiceEmail ?: "")
            .addHeader("bill_tax_no", invoice.invoiceCompanyId ?: "")
            .addHeader("bill_content", invoice.invoiceContent)
            .addHeader("bill_type", "${invoice.submitInvoiceTypeId}")
            .addHeader("token", token)
            .addHeader("id", orderId)
            .setCallback(callback)
            .buildPost()
    }
}
