/*
 * Copies PaySuccessActivity's route fields from its launching intent: strings for order id, amount
 * and express, a long for order time, a Serializable Jackpot and a Parcelable Notice. A null order
 * id or amount is logged as an error, but the remaining fields are still filled.
 */
package com.qihoo.mall.payresult.success

import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.qihoo.mall.data.notice.Notice
import com.qihoo.mall.pay.data.Jackpot

class `PaySuccessActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(`object`: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = `object` as PaySuccessActivity
    substitute.orderId = substitute.intent.getStringExtra("order_id")
    if (null == substitute.orderId) {
      Log.e("ARouter::", "The field 'orderId' is null, in class '" + PaySuccessActivity::class.java.getName() + "!")
    }
    substitute.amount = substitute.intent.getStringExtra("amount")
    if (null == substitute.amount) {
      Log.e("ARouter::", "The field 'amount' is null, in class '" + PaySuccessActivity::class.java.getName() + "!")
    }
    // The field's current value, 0L unless changed, is the fallback when "order_time" is absent.
    // The !! throws if the field was set to null beforehand.
    substitute.orderTime = substitute.intent.getLongExtra("order_time", substitute.orderTime!!)
    if (null == substitute.orderTime) {
      Log.e("ARouter::", "The field 'orderTime' is null, in class '" + PaySuccessActivity::class.java.getName() + "!")
    }
    substitute.orderExpress = substitute.intent.getStringExtra("order_express")
    // An absent extra yields null. An extra of another type throws ClassCastException.
    substitute.jackpot = substitute.intent.getSerializableExtra("jackpot") as Jackpot?
    substitute.notice = substitute.intent.getParcelableExtra<Notice>("notice")
  }
}
