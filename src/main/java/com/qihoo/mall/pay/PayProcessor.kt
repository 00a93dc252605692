/*
 * Drives the mobile payment of one order from an Activity. startPay posts a charge request and
 * hands the returned payload to the wallet plugin under request code 10010. onActivityResult then
 * reads pay_state and either reports it or polls the server for the charge status every 3 seconds
 * while it stays in processing, for at most five checks. Every outcome goes through
 * dispatchResult, which picks a message and calls a PayListener method on the Activity. Order id,
 * channel, charge id, url and retry counter are mutable fields, so one instance tracks one payment
 * at a time.
 */
package com.qihoo.mall.pay

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.MainThreadHelper
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.common.ui.dialog2.LoadingDialog
import com.qihoo.mall.pay.data.CheckPayStateResult
import com.qihoo.mall.pay.data.RequestPayResult
import com.qihoo.mall.pay.callback.PayHandler as PayListener
import com.qihoo360pp.wallet.QPWalletPlugin
import com.qihoo360pp.wallet.thirdpay.model.MobilePayModel

/**
 * 支付流程处理类
 */
class PayProcessor(val activity: Activity) {

    /**
     * Channel code from toChannelCode, sent as the bank_code header and passed to the wallet
     * plugin.
     */
    private var bankCode: String? = null
    private var orderId: String? = null
    private var extra: String? = null

    /**
     * Charge id returned by the pay request; queryPayState does nothing while it is null or blank.
     */
    private var chargeId: String? = null
    /**
     * Url from the pay request, copied onto the status result before it is dispatched.
     */
    private var url: String? = null
    /**
     * A single shared Runnable, so cancelPolling can remove exactly the pending delayed poll.
     */
    private val pollRunnable = Runnable { queryPayState() }
    /**
     * Checks left in a polling run. Example: five processing replies in a row take it 5, 4, 3, 2,
     * 1, 0, and at 0 the result is dispatched as 600 instead of posting another poll.
     */
    private var retryCount = 5

    fun cancelPolling() {
        MainThreadHelper.removeTask(pollRunnable)
    }

    /**
     * Returns false without any request when the channel code or order id is blank.
     */
    fun startPay(type: String, orderId: String?, extra: String?): Boolean {
        bankCode = PayStatusMapper.toChannelCode(type)
        this.orderId = orderId
        this.extra = extra
        return requestBankPay()
    }

    private fun requestBankPay(): Boolean {
        if (bankCode.isNullOrBlank() || orderId.isNullOrBlank()) return false
        SimpleRequest.Builder<RequestPayResult>(activity, RequestPayResult::class.java)
                .setUrl(PayUrls.INSTANCE.mobilePayUrl)
                .addHeader("bank_code", bankCode!!)
                .addHeader("order_id", orderId!!)
                .setLoadingEnabled(true)
                .setCallback(object : ResponseCallback<RequestPayResult> {

                    // The server message is used only for a positive error code with a non-blank
                    // message; every error is reported as a failure (200).
                    override fun onError(error: HttpError) {
                        val msg: String?
                        if (error.errorCode > 0) {
                            msg = if (error.message.isNullOrBlank())
                                activity.getString(R.string.network_error)
                            else error.message
                        } else {
                            msg = activity.getString(R.string.network_error)
                        }
                        dispatchResult(200, msg, null)
                    }

                    override fun onSuccess(response: SimpleResult<RequestPayResult>) {
                        if (response.data != null) {
                            chargeId = response.data?.id
                            val pay: String
                            // The pay payload may arrive as a ready string or as an object, which
                            // is re-serialized to JSON for MobilePayModel.
                            if (response.data?.data is String) {
                                pay = response.data?.data.toString()
                            } else {
                                pay = Gson().toJson(response.data?.data)
                            }
                            url = response.data?.url
                            // The plugin's answer comes back in onActivityResult under request
                            // code 10010.
                            QPWalletPlugin.walletThirdPay(activity, MobilePayModel(pay), bankCode, 10010)
                        } else {
                            // A reply without data counts as a failed order.
                            dispatchResult(200, activity.getString(R.string.pay_fail_order), null)
                        }
                    }
                })
                .buildPost()
        // True only means the request was sent; the pay outcome arrives later through the
        // callbacks.
        return true
    }

    /**
     * Posts one status check. Processing replies schedule another call through pollRunnable, and
     * final replies dismiss the loading dialog and dispatch.
     */
    private fun queryPayState() {
        if (chargeId.isNullOrBlank()) return

        // The loading dialog is shown only on the first check of a run and dismissed when the run
        // ends.
        if (retryCount == 5) {
            LoadingDialog.showFor(activity)
        }
        SimpleRequest.Builder<CheckPayStateResult>(activity, CheckPayStateResult::class.java)
                .setUrl(PayUrls.INSTANCE.queryPayStatusUrl)
                .addHeader("charge_id", chargeId!!)
                .setCallback(object : ResponseCallback<CheckPayStateResult> {
                    override fun onError(error: HttpError) {
                        LoadingDialog.dismissFor(activity)
                        dispatchResult(200, activity.getString(R.string.network_error), null)
                    }

                    override fun onSuccess(response: SimpleResult<CheckPayStateResult>) {
                        if (response.data != null) {
                            // Server payStatus 0, 1, 2 and 3 become 300, 100, 200 and 600; other
                            // values pass through unchanged.
                            val status = PayStatusMapper.toStatusCode(response.data!!.payStatus)
                            if (status == 100 || status == 200 || status == 300) {
                                LoadingDialog.dismissFor(activity)
                                // Attach the stored pay url so the listener receives it with the
                                // status.
                                response.data?.url = url
                                dispatchResult(status, null, response.data!!)
                            } else if (status == 600) {
                                retryCount--
                                if (retryCount > 0) {
                                    // Example: payStatus 3 maps to 600, retryCount drops from 5 to
                                    // 4, and the next check runs after 3000 ms.
                                    MainThreadHelper.postDelayed(pollRunnable, 3000)
                                } else {
                                    //重试次数到达上限
                                    LoadingDialog.dismissFor(activity)
                                    response.data?.url = url
                                    dispatchResult(status, null, response.data!!)
                                }
                            } else {
                                // Unknown status: a toast only, with no dispatch, so no listener
                                // method is called.
                                LoadingDialog.dismissFor(activity)
                                //此处需要友好提示用户当前结果为未知
                                toastShort(activity.getString(R.string.pay_fail_unknown, response.data?.payStatus))
                            }
                        } else {
                            LoadingDialog.dismissFor(activity)
                            dispatchResult(200, activity.getString(R.string.network_error), null)
                        }
                    }
                })
                .buildPost()
    }

    /**
     * Uses a default message when msg is null or blank, then calls the matching PayListener
     * method. Nothing happens if the Activity is not a PayListener or the code is not 100, 200,
     * 300, 500 or 600.
     */
    private fun dispatchResult(payResultCode: Int, msg: String?, payResult: CheckPayStateResult?) {
        var tempMsg = msg ?: ""
        when (payResultCode) {
            100 -> {
                if (tempMsg.isBlank()) tempMsg = activity.getString(R.string.pay_success)
                (activity as? PayListener)?.startPayWithState(activity, tempMsg, orderId, extra, payResult)
            }
            300 -> {
                if (tempMsg.isBlank()) tempMsg = activity.getString(R.string.pay_fail_cancel)
                (activity as? PayListener)?.showPayResult(activity, tempMsg, orderId, extra)
            }
            200 -> {
                if (tempMsg.isBlank()) tempMsg = activity.getString(R.string.pay_failed)
                (activity as? PayListener)?.startPay(activity, tempMsg, orderId, extra)
            }
            500, 600 -> {
                if (tempMsg.isBlank()) tempMsg = activity.getString(R.string.pay_failed_waiting)
                (activity as? PayListener)?.queryPayState(activity, tempMsg, orderId, extra)
            }
        }
    }

    /**
     * Other request codes are ignored. States 100, 500 and 600 are checked with the server; 200
     * and 300 are reported with the plugin's message; 400 closes the Activity; other states do
     * nothing. A cancelled result is reported as 300.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 10010) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val payState = data.extras?.getInt("pay_state")
                val resultMsg = data.extras?.getString("result_msg")
                when (payState) {
                    100, 500, 600 -> {
                        // Reset so the new polling run gets five checks and shows the loading
                        // dialog.
                        retryCount = 5
                        //支付成功后需要查询支付状态
                        queryPayState()
                    }
                    200, 300 -> dispatchResult(payState, resultMsg, null)
                    400 -> activity.finish()
                    else -> {
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                dispatchResult(300, null, null)
            }
        }
    }

    /**
     * Maps server and channel values to the codes used by dispatchResult and the wallet plugin.
     */
    companion object PayStatusMapper {

        fun toStatusCode(payStatus: Int): Int {
            when (payStatus) {
                0 -> return 300
                1 -> return 100
                2 -> return 200
                //处理中
                3 -> return 600
            }
            return payStatus
        }

        fun toChannelCode(payChannel: String): String {
            // Any channel other than weixin, including an unknown one, gets the same code as
            // alipay.
            var code = "MOBILE_ZFB"
            when (payChannel) {
                "alipay" -> code = "MOBILE_ZFB"
                "weixin" -> code = "MOBILE_WEIXIN"
            }
            return code
        }
    }
}
