/*
 * Shows an order's id and amount, lets the user pick Alipay or WeChat Pay, and starts payment
 * through a PayProcessor using the chosen channel. When the page is ready, the intent extras are
 * injected, the views and adapter are built, pay types are fetched, and listeners are attached.
 * The fetch falls back to a local two-item list on error or an empty reply. Each PayHandler
 * callback shows a toast, posts an order-list refresh event, routes to a success or failure page
 * and finishes. Back presses open an unpaid-order dialog instead of leaving the page.
 */
package com.qihoo.mall.pay.payment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.common.ui.dialog.CommonDialog
import com.qihoo.mall.pay.PayProcessor
import com.qihoo.mall.pay.PayUrls
import com.qihoo.mall.pay.adapter.PayTypeAdapter
import com.qihoo.mall.pay.callback.PayHandler
import com.qihoo.mall.pay.data.CheckPayStateResult
import com.qihoo.mall.pay.data.PayType
import com.qihoo.mall.pay.data.PayTypes
import org.greenrobot.eventbus.EventBus

class OrderPayActivity : CommonActivity(),
        View.OnClickListener,
        PayHandler {

    /**
     * Created at construction, so it exists before onPageReady and before any activity result is
     * forwarded to it.
     */
    private val presenter: PayProcessor = PayProcessor(this)

    /**
     * Assigned in refreshActionBar; setupListeners and the pay-type callbacks would throw if they
     * ran before it.
     */
    private lateinit var adapter: PayTypeAdapter

    /**
     * Overwritten by injection; a null or empty value is reset to order_from_submit before the
     * dialog or failure page, and to an empty string on success.
     */
    @JvmField
    var orderFrom: String? = "order_from_submit"

    @JvmField
    var orderId: String? = null

    @JvmField
    var amount: String? = null

    /**
     * Channel passed to startPay; only alipay or weixin is ever assigned, and it stays alipay
     * until a selection or the fetched list changes it.
     */
    private var payWay: String = "alipay"

    /**
     * 获取当前的presenter
     */
    override fun createPresenter(): BasePresenter<*, *>? = null

    /**
     * 配置视图id
     */
    override fun getLayoutResId(): Int = R.layout.pay_order_activity

    /**
     * 初始化界面控件
     */
    override fun onPageReady() {
        super.onPageReady()
        // Must run before refreshActionBar, which writes orderId and amount into the views.
        ARouter.getInstance().inject(this)
        refreshActionBar()
        loadPayTypes()
        setupListeners()
    }

    override fun onClick(view: View?) {
        // The pay button is the only view wired to this listener, in setupListeners.
        when (view!!.id) {
            R.id.btnPay -> {
                // 点击立即支付的支付统计
                ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(this, "pay")
                // On a false return the page toasts and closes without opening any result page.
                if (!presenter.startPay(payWay, orderId, amount)) {
                    toastShort("订单信息有误，请返回重新下单")
                    finish()
                }
            }
        }
    }

    override fun onBack() {
        // 显示未支付弹窗
        showUnpaidDialog()
    }

    /**
     * super is not called, so the system back key never closes the page directly; only the
     * dialog's negative button finishes it.
     */
    override fun onBackPressed() {
        // 系统虚拟按键返回，显示未支付弹窗
        showUnpaidDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded after super, so the processor receives every result delivered to this
        // activity.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * This callback only shows the message and routes to the failure page.
     */
    override fun startPay(activity: Activity, message: String, orderId: String?, amount: String?) {
        toastShort(message)
        navigateToPayFailed(orderId, amount)
    }

    override fun startPayWithState(activity: Activity, message: String, orderId: String?,
                                   amount: String?, checkPayStateResult: CheckPayStateResult?) {
        // 有跳转链接时打开链接，否则进入支付成功页面
        toastShort(message)
        postOrderListUpdate()
        // A missing origin becomes empty here, unlike the failure path, which uses
        // order_from_submit.
        if (orderFrom.isNullOrEmpty()) {
            orderFrom = ""
        }
        // A non-blank url wins. With a null result or a blank url, the success page opens with
        // fallbacks: the current time for order_time and an empty trade code.
        if (!checkPayStateResult?.url.isNullOrBlank()) {
            ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, checkPayStateResult?.url)
        } else {
            ARouter.getInstance().build("/payResult/success")
                    .withSerializable("jackpot", checkPayStateResult?.luckDraw)
                    .withParcelable("notice", checkPayStateResult?.notice)
                    .withString("order_id", orderId)
                    .withString("amount", amount)
                    .withLong("order_time", checkPayStateResult?.payTime ?: System.currentTimeMillis())
                    .withString("order_express", checkPayStateResult?.tradeCode ?: "")
                    .navigation(this)
        }
        // Runs after either route, so going back does not return to the pay page.
        finish()
    }

    override fun queryPayState(activity: Activity, message: String, orderId: String?, amount: String?) {
        toastShort(message)
        navigateToPayFailed(orderId, amount)
    }

    /**
     * Public pass-through to the processor's polling cancel.
     */
    fun cancelPolling() {
        presenter.cancelPolling()
    }

    override fun showPayResult(activity: Activity, message: String, orderId: String?, amount: String?) {
        toastShort(message)
        navigateToPayFailed(orderId, amount)
    }

    private fun setupListeners() {
        ClickUtil.setSingleClickListener(findViewById<Button>(R.id.btnPay), this)
        this.adapter.setOnItemClickListener(object : PayTypeAdapter.OnItemClickListener {
            override fun onItemClick(payType: PayType, position: Int) {
                payType.isSelected = true
                adapter.selectPayType(payType)
                // Types other than alipay and weixin are still marked selected but leave payWay
                // unchanged.
                when (payType.type) {
                    "alipay" -> {
                        payWay = "alipay"
                    }
                    "weixin" -> {
                        payWay = "weixin"
                    }
                }
            }
        })
    }

    private fun postOrderListUpdate() {
        // Plain String event on the default bus; subscribers must take a String and match this
        // exact text.
        EventBus.getDefault().post("event_update_order_list")
    }

    private fun showUnpaidDialog() {
        // 展示未支付弹窗
        orderFrom.let {
            // A null or empty origin defaults to order_from_submit, which picks the order-list
            // label and the my-orders route below.
            if (it.isNullOrEmpty()) {
                orderFrom = "order_from_submit"
            }
        }
        // For example, order_from_detail gives 返回订单, while list, submit or any other value gives
        // 返回订单列表.
        val negativeText = when (orderFrom) {
            "order_from_detail" -> "返回订单"
            else -> "返回订单列表"
        }
        CommonDialog.CommonDialogBuilder(this)
                .setTitle("温馨提示")
                .setMessage("您的订单尚未完成支付")
                .setNegativeButton(negativeText, DialogInterface.OnClickListener { di, _ ->
                    when (orderFrom) {
                        "order_from_detail" -> {

                        }
                        "order_from_list" -> {

                        }
                        "order_from_submit" -> {
                            // Only the submit origin opens the order list, on tab 1, before
                            // finishing; the detail and list origins just finish.
                            ARouter.getInstance()
                                    .build("/order/myOrders")
                                    .withInt("order_tab", 1)
                                    .navigation(this@OrderPayActivity)
                        }
                    }
                    finish()
                })
                .setPositiveButton("继续支付", NoOpClickListener)
                .show()
    }

    /**
     * Does nothing, so choosing 继续支付 keeps the page open.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            // no-op
        }
    }

    private fun applyPayTypeDefaults(payTypes: List<PayType>) {
        // 设置支付方式的默认图标和选中状态
        when (payTypes.size) {
            // A single entry is always marked selected, and payWay follows it only if its type is
            // alipay or weixin.
            1 -> {
                val type = payTypes[0]
                when (type.type) {
                    "alipay" -> {
                        payWay = "alipay"
                        if (type.icon.isNullOrEmpty()) {
                            type.imgRes = R.drawable.icon_pay_way_alipay
                        }
                    }
                    "weixin" -> {
                        payWay = "weixin"
                        if (type.icon.isNullOrEmpty()) {
                            type.imgRes = R.drawable.icon_pay_way_wechat
                        }
                    }
                }
                type.isSelected = true
            }
            // The alipay entry is selected and the other entry is deselected, taking the WeChat
            // icon when its icon is empty. If neither entry is alipay, none is selected and payWay
            // keeps its value.
            2 -> {
                for (item in payTypes) {
                    if (item.type == "alipay") {
                        item.isSelected = true
                        payWay = "alipay"
                        if (item.icon.isNullOrEmpty()) {
                            item.imgRes = R.drawable.icon_pay_way_alipay
                        }
                    } else {
                        item.isSelected = false
                        if (item.icon.isNullOrEmpty()) {
                            item.imgRes = R.drawable.icon_pay_way_wechat
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by three callbacks; the origin defaults to order_from_submit and is passed to the
     * fail page as order_from.
     */
    private fun navigateToPayFailed(orderId: String?, amount: String?) {
        // 跳转支付失败页面
        postOrderListUpdate()
        if (orderFrom.isNullOrEmpty()) {
            orderFrom = "order_from_submit"
        }
        ARouter.getInstance().build("/payResult/fail")
                .withString("order_id", orderId)
                .withString("amount", amount)
                .withString("order_from", orderFrom)
                .navigation(this)
        finish()
    }

    /**
     * 标题栏、支付方式列表及订单信息
     */
    private fun refreshActionBar() {
        setActionBarTitle("结算")
        setActionBarIconRes(R.drawable.action_bar_back)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // Created before the fetch starts, so the network callbacks can fill it.
        adapter = PayTypeAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<TextView>(R.id.tvOrderId).text =
                String.format(getString(R.string.pay_order_order_id), orderId)
        findViewById<TextView>(R.id.tvAmount).text =
                String.format(getString(R.string.pay_order_amount_with_unit), amount)
        // The bottom bar shows the raw amount, without the unit format used above.
        findViewById<TextView>(R.id.tvAmountBottom).text = amount
        // 支付期限以红色高亮显示
        findViewById<TextView>(R.id.tvPayTips).text = StringUtils.fromHtml(
                String.format(getString(R.string.pay_order_tips),
                        "<font color=\"#ed1c24\">" + getString(R.string.pay_order_deadline_time) + "</font>"))
    }

    /**
     * 获取支付方式
     */
    private fun loadPayTypes() {
        // Posts the request and parses the array under payTypes. Error and empty replies both fall
        // back to the local list, so each callback leaves the adapter filled.
        SimpleRequest.Builder(this@OrderPayActivity, PayTypes::class.java, null)
                .setUrl(PayUrls.INSTANCE.payChannelInfoUrl)
                .asArray("payTypes")
                .setCallback(object : ResponseCallback<PayTypes> {
                    override fun onError(error: HttpError) {
                        finishLoadingData()
                        buildDefaultPayTypes()
                    }

                    override fun onSuccess(response: SimpleResult<PayTypes>) {
                        finishLoadingData()
                        val payTypes = response.data?.payTypes
                        if (payTypes.isNullOrEmpty()) {
                            buildDefaultPayTypes()
                        } else {
                            applyPayTypeDefaults(payTypes)
                            // Cleared first, so the list holds only this response's entries.
                            adapter.clearItems()
                            adapter.addPayTypes(payTypes, true)
                        }
                    }
                })
                .buildPost()
    }

    /**
     * Two entries with alipay preselected; applyPayTypeDefaults still runs on them and sets payWay
     * to alipay.
     */
    private fun buildDefaultPayTypes() {
        val types = mutableListOf<PayType>()
        types.add(PayType("alipay", "支付宝", "", "", R.drawable.icon_pay_way_alipay, true))
        types.add(PayType("weixin", "微信支付", "", "", R.drawable.icon_pay_way_wechat, false))
        applyPayTypeDefaults(types)
        adapter.clearItems()
        adapter.addPayTypes(types, true)
    }

    companion object {

    }
}
