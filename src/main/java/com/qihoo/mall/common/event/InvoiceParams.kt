package com.qihoo.mall.common.event

import com.qihoo.mall.data.bill.InvoiceEntity

/**
 * 发票参数
 * @param invoiceId invoiceId
 * @param invoiceEntity invoiceEntity
 */
class InvoiceParams(val invoiceId: Long, var invoiceEntity: InvoiceEntity){

}
