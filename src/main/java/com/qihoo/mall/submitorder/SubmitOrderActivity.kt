package com.qihoo.mall.submitorder

import android.widget.FrameLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.toast.ToastUtil
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.address.AddressItem
import com.qihoo.mall.data.order.OrderInfo
import com.qihoo.mall.data.product.ProductForOrder

/**
 * 确认订单: the order checked by the cart or the product page (extra "order"; "product" for buy
 * now), with its address and total. Submitting saves it at /neworder/saveuserorder and opens its
 * payment (/pay/order).
 */
class SubmitOrderActivity : CommonActivity() {

    var orderInfo: OrderInfo? = null

    var product: ProductForOrder? = null

    private var address: AddressItem? = null

    override fun getLayoutResId(): Int = R.layout.submit_order_activity

    override fun onPageReady() {
        super.onPageReady()
        ARouter.getInstance().inject(this)
        setActionBarTitle(getString(R.string.submit_order_title))
        setActionBarIconRes(R.drawable.action_bar_back)
        val order = orderInfo ?: return finish()
        address = order.addressList?.getOrNull(order.defaultAddressIndex?.toIntOrNull() ?: 0)
        showAddress()
        findViewById<TextView>(R.id.submitOrderTotal).text = getString(R.string.submit_order_total, order.price)
        findViewById<FrameLayout>(R.id.submitOrderAddressLayout).apply {
            setOnClickListener(FrameActionClickListener(this, 500, this@SubmitOrderActivity))
        }
        findViewById<TextView>(R.id.submitOrderAddAddress).apply {
            setOnClickListener(TextActionClickListener(this, 500, this@SubmitOrderActivity))
        }
        findViewById<TextView>(R.id.submitOrderCoinRule).apply {
            setOnClickListener(ServiceRedirectClickListener(this, 500, this@SubmitOrderActivity))
        }
        findViewById<TextView>(R.id.submitOrderSubmit).apply {
            setOnClickListener(StatisticsClickListener(this, 1000, this@SubmitOrderActivity))
        }
        finishLoadingData()
    }

    private fun showAddress() {
        val item = address
        findViewById<TextView>(R.id.submitOrderAddAddress).visibility = if (item == null) 0 else 8
        findViewById<FrameLayout>(R.id.submitOrderAddressLayout).visibility = if (item == null) 8 else 0
        item ?: return
        findViewById<TextView>(R.id.submitOrderAddressName).text = item.userName
        findViewById<TextView>(R.id.submitOrderAddressMobile).text = item.mobile
        findViewById<TextView>(R.id.submitOrderAddressDetail).text =
            item.provinceName + item.cityName + item.countyName + item.detail
    }

    /** Opens the user's addresses to choose the order's one. */
    fun openAddressPicker() {
        ARouter.getInstance().build("/address/addressList").navigation(this)
    }

    /** Saves the order with the chosen address, then opens its payment. */
    fun onSubmitClickOf() {
        val order = orderInfo ?: return
        val item = address
        if (item == null) {
            ToastUtil.show(this, getString(R.string.submit_order_no_address))
            return
        }
        SimpleRequest.Builder(this, OrderSuccess::class.java, null).setUrl(SubmitOrderUrls.getSaveOrder())
            .addHeader("address_id", item.id.toString())
            .addHeader("billType", order.invoiceType)
            .setCallback(object : ResponseCallback<OrderSuccess> {
                override fun onError(error: HttpError) {
                    ToastUtil.show(this@SubmitOrderActivity, error.message ?: "")
                }

                override fun onSuccess(response: SimpleResult<OrderSuccess>) {
                    val saved = response.data
                    if (response.code != HttpError.ErrorCode.SUCCESS.code || saved == null) {
                        ToastUtil.show(this@SubmitOrderActivity, response.message ?: "")
                        return
                    }
                    ARouter.getInstance().build("/pay/order")
                        .withString("order_id", saved.id)
                        .withString("amount", String.format("%.2f", saved.money / 100.0))
                        .withString("order_from", "order_from_submit")
                        .navigation(this@SubmitOrderActivity)
                    finish()
                }
            })
            .buildPost()
    }
}
