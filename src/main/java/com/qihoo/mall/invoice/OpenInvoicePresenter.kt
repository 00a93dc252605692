package com.qihoo.mall.invoice

import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.bill.InvoiceEntity

/**
 * Posts the order's invoice through InvoiceSubmitter (written from OpenInvoiceActivity, its one
 * caller): success closes the screen with the saved invoice, an error shows its message.
 */
class OpenInvoicePresenter(contentView: OpenInvoiceActivity) : BasePresenter<OpenInvoiceActivity, InvoiceSubmitter>(contentView) {
    private var model: InvoiceSubmitter? = null

    override fun getModel(): InvoiceSubmitter? {
        if (model == null) {
            model = InvoiceSubmitter(contentView)
        }
        return model
    }

    fun submitInvoice(token: String, orderId: String, invoice: InvoiceEntity) {
        getModel()?.submitInvoice(token, orderId, invoice, object : ResponseCallback<Any> {
            override fun onError(error: HttpError) {
                val message = error.message
                contentView.showToast(if (error.errorCode > 0 && !message.isNullOrBlank()) message else "修改失败，请稍后再试")
            }

            override fun onSuccess(response: SimpleResult<Any>) {
                contentView.refreshActionBar()
            }
        })
    }
}
