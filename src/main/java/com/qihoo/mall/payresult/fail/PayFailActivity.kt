/*
 * Shows the payment-failure screen and lets the user retry payment. In onPageReady, ARouter
 * injection first copies the order id, amount and order source from the launching intent into the
 * fields, then a "pay_fail" page-end statistic is recorded, the action bar is set and the retry
 * button is wired. Tapping retry routes to "/pay/order" with those three values and closes this
 * screen.
 */
package com.qihoo.mall.payresult.fail

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.util.setSingleClickListener
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.payresult.R
import kotlinx.android.synthetic.main.pay_fail_activity.*

class PayFailActivity : CommonActivity(), View.OnClickListener {

    // Set by injection from the "order_id" extra and passed unchanged to the pay route.
    @JvmField
    var orderId: String? = null

    @JvmField
    var amount: String? = null
    // Injection replaces this default with the "order_from" extra, which may be null, so onClick
    // restores the default before routing.
    @JvmField
    var orderFrom: String? = "order_from_submit"

    fun initData() {
    }

    override fun createPresenter(): BasePresenter<*, *>? {
        return null
    }

    override fun onPageReady() {
        super.onPageReady()
        // Must run before any field is read, because it replaces the initial values.
        ARouter.getInstance().inject(this)
        ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(this, "pay_fail")
        refreshActionBar()
        initRePayButton()
    }

    private fun refreshActionBar() {
        finishLoadingData()
        setActionBarTitle("支付失败")
        setActionBarIconRes(R.drawable.action_bar_back)
    }

    private fun initRePayButton() {
        // Only tvRePay is registered here, so onClick handles just that id.
        tvRePay.setSingleClickListener(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.pay_fail_activity
    }

    override fun initialize() {

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tvRePay -> {
                // A missing or empty source, for example when the extra was absent, falls back to
                // "order_from_submit", so the pay route always receives a non-empty order_from.
                if (orderFrom.isNullOrEmpty()) {
                    orderFrom = "order_from_submit"
                }
                ARouter.getInstance()
                    .build("/pay/order")
                    .withString("order_id", orderId)
                    .withString("amount", amount)
                    .withString("order_from", orderFrom)
                    .navigation(this)
                // Finishing removes this screen from the back stack, so leaving the pay screen
                // does not return here.
                finish()
            }
        }
    }
}
