package com.qihoo.mall.invoice

import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.presenter.BasePresenter

/**
 * The preview's presenter (written from InvoicePreviewActivity, its one caller): the screen
 * downloads and shows the file itself, so there is no model.
 */
class InvoicePreviewPresenter(contentView: InvoicePreviewActivity) : BasePresenter<InvoicePreviewActivity, ContextInitializer>(contentView) {
    override fun getModel(): ContextInitializer? = null
}
