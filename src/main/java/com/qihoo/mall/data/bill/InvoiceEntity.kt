/*
 * Builds the display labels and submit code for an invoice choice from a type id. The id is either
 * given directly or mapped from the numeric type of an InvoiceInfo. initInvoiceTypeById must run
 * first, because it sets the type id and the labels that invoiceContent, invoiceTypeDetail and
 * submitInvoiceTypeId read. The InvoiceInfo constructor then stores the content as the personal or
 * company name, along with the tax number, phone and email.
 */
package com.qihoo.mall.data.bill

import java.io.Serializable

class InvoiceEntity : Serializable {
    var invoiceCompanyName: String? = null

    private var invoiceContentName: String? = null
    var invoicePersonalName: String? = null
    lateinit var invoiceTypeId: String
    private lateinit var invoiceTypeName: String
    private lateinit var invoiceTitleName: String
    var invoiceCompanyId: String? = null
    var invoicePhoneNumber: String? = null
    var invoiceEmail: String? = null


    constructor(invoiceInfo: InvoiceInfo) {
        // toInt throws NumberFormatException on a non-numeric type. The type must be set before
        // setInvoiceContent, which reads the lateinit invoiceTypeId.
        initInvoiceTypeById(getTypeIdByInt(invoiceInfo.type.toInt()))
        setInvoiceContent(invoiceInfo.content)
        invoiceCompanyId = invoiceInfo.taxNumber
        invoicePhoneNumber = invoiceInfo.mobile
        invoiceEmail = invoiceInfo.email
    }

    constructor(invoiceTypeId: String) {
        initInvoiceTypeById(invoiceTypeId)
    }

    /**
     * Maps 1 to personal and 2 to company; any other number, including 0, means no invoice.
     */
    private fun getTypeIdByInt(type: Int): String {
        return when (type) {
            1 -> {
                TYPE_PERSONAL
            }
            2 -> {
                TYPE_COMPANY
            }
            else -> {
                TYPE_NO
            }
        }
    }

    /**
     * Content is dropped for TYPE_NO. For personal, it replaces the default personal title set by
     * initInvoiceTypeById.
     */
    private fun setInvoiceContent(content: String) {
        when (invoiceTypeId) {
            TYPE_PERSONAL -> {
                invoicePersonalName = content
            }
            TYPE_COMPANY -> {
                invoiceCompanyName = content
            }
        }
    }

    /**
     * Falls back to str_null when the type is TYPE_NO or the matching name is null.
     */
    val invoiceContent: String get() {
        when (invoiceTypeId) {
            TYPE_PERSONAL -> {
                return invoicePersonalName ?: str_null
            }
            TYPE_COMPANY -> return invoiceCompanyName ?: str_null
        }
        return str_null
    }

    /**
     * For TYPE_NO only the type name is read, because invoiceTitleName is never assigned there.
     * For example, company gives "电子票-单位".
     */
    val invoiceTypeDetail: String get() {
        return when (invoiceTypeId) {
            TYPE_PERSONAL -> "$invoiceTypeName-$invoiceTitleName"
            TYPE_COMPANY -> "$invoiceTypeName-$invoiceTitleName"
            else -> invoiceTypeName
        }
    }

    //不开发票时为0,电子发票-个人为1,电子发票-单位为2
    val submitInvoiceTypeId: Int get() {
        return when (invoiceTypeId) {
            TYPE_PERSONAL -> 1
            TYPE_COMPANY -> 2
            else -> 0
        }
    }

    /**
     * Sets labels by type. Fields a type does not assign keep their earlier values when this is
     * called again.
     */
    fun initInvoiceTypeById(invoiceTypeId: String) {
        this.invoiceTypeId = invoiceTypeId
        when (invoiceTypeId) {
            TYPE_PERSONAL -> {
                invoiceTypeName = receipt_electronic_short
                invoiceTitleName = receipt_personal
                invoicePersonalName = receipt_personal
                invoiceContentName = receipt_content_detail
            }
            TYPE_COMPANY -> {
                invoiceTypeName = receipt_electronic_short
                invoiceTitleName = receipt_company
                invoiceContentName = receipt_content_detail
            }
            else -> invoiceTypeName = receipt_no
        }
    }

    companion object {
        const val TYPE_NO = "no"
        const val TYPE_PERSONAL = "person"
        const val TYPE_COMPANY = "company"

        const val receipt_electronic_short = "电子票"
        const val receipt_company = "单位"
        const val receipt_personal = "个人"
        const val receipt_content_detail = "商品明细"
        const val receipt_no = "不开发票"
        const val str_null = "无"

        /**
         * These keys match the SerializedName names on InvoiceInfo's fields.
         */
        const val INVOICE_TYPE = "bill_type"
        const val INVOICE_TAX_ID = "bill_tax_no"
        const val INVOICE_CONTENT = "bill_content"
        const val INVOICE_PHONE = "bill_mobile"
        const val INVOICE_EMAIL = "bill_email"
    }
}
