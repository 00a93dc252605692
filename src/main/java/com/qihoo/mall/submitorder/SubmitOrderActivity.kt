/*
 * Shows the order from orderInfo and lets the user change its address, shipping, coupon and
 * invoice before posting it. onPageReady reads the order, registers for EventBus and fills every
 * section. It also wires click listeners that are handed this activity; they can reach the form's
 * state through its public getters, setters and refresh methods. Answers from the address list,
 * coupon dialog and invoice dialog arrive as events. Each event is accepted only when it carries
 * this form's eventKey, and the matching handler replaces the state and redraws its section.
 * Submitting first checks the address or pickup point, then posts the order and opens payment with
 * the saved order's id and amount.
 */
package com.qihoo.mall.submitorder

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.toast.ToastUtil
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.event.AddressListParams
import com.qihoo.mall.common.event.InvoiceParams
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.address.AddressItem
import com.qihoo.mall.data.bill.InvoiceEntity
import com.qihoo.mall.data.bill.InvoiceInfo
import com.qihoo.mall.data.coupon.Coupon
import com.qihoo.mall.data.order.OrderInfo
import com.qihoo.mall.data.product.ProductForOrder
import com.qihoo.mall.submitorder.event.OrderLoadedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 确认订单: the order checked by the cart or the product page (extra "order"; "product" for buy
 * now), with its address, products, shipping, coupon, invoice and total. The address list, the
 * coupon dialog and the invoice dialog answer over EventBus, tagged with this form's key
 * (refreshActionBar). Submitting saves it at /neworder/saveuserorder and opens its payment
 * (/pay/order).
 */
class SubmitOrderActivity : CommonActivity() {

    /**
     * Read in onPageReady after ARouter.inject. An order accepted from the coupon dialog replaces
     * it, and the coupon getters and submit read the replacement.
     */
    var orderInfo: OrderInfo? = null

    var product: ProductForOrder? = null

    /**
     * Null shows the add-address prompt instead of the card, and blocks submitting a delivery
     * (shippingType 0).
     */
    private var address: AddressItem? = null

    /**
     * Position in the order's address list, handed to the address picker as its preselected row
     * and replaced by the picker's answer.
     */
    private var addressIndex = 0

    /** The key this form's dialogs and address list tag their answers with. */
    private val eventKey = System.nanoTime()

    /**
     * Starts with empty pickup fields; onPageReady sets the type, and submit refuses a pickup
     * (type 1) whose id is still empty.
     */
    private var shippingInfo = ShippingInfo(0, "", "", "", "", -1, -1)

    /**
     * Starts from the order's invoiceType and is replaced by the invoice dialog's answer.
     */
    private var invoiceEntity: InvoiceEntity? = null

    /**
     * How the order reaches the user: shippingType 0 delivers to the address, 1 is picked up at
     * the point id (location, its address info) in the time slot; the indices are the picker's.
     */
    data class ShippingInfo(var shippingType: Int, var location: String, var time: String, var id: String,
                            var info: String, var locationIndex: Int, var timeIndex: Int)

    override fun getLayoutResId(): Int = R.layout.submit_order_activity

    override fun onPageReady() {
        super.onPageReady()
        // Injection has to happen before orderInfo is read on the next lines.
        ARouter.getInstance().inject(this)
        setActionBarTitle(getString(R.string.submit_order_title))
        setActionBarIconRes(R.drawable.action_bar_back)
        // Without an order the page closes before registering for events or filling any view.
        val order = orderInfo ?: return finish()
        EventBus.getDefault().register(this)
        // A missing or non-numeric default index falls back to 0; "2" gives 2.
        addressIndex = order.defaultAddressIndex?.toIntOrNull() ?: 0
        // An empty list or an out-of-range index leaves address null, so showAddress shows the add
        // prompt.
        address = order.addressList?.getOrNull(addressIndex)
        showAddress()
        // parcelable 1 starts in delivery (0); any other value starts in pickup (1).
        shippingInfo.shippingType = if (order.parcelable == 1) 0 else 1
        invoiceEntity = InvoiceEntity(order.invoiceType)
        findViewById<RecyclerView>(R.id.submitOrderProducts).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = SubmitOrderProductAdapter(context).also { it.addProducts(order.products) }
        }
        findViewById<RecyclerView>(R.id.submitOrderPromotions).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = PromotionAdapter(context).also {
                it.addGifts(order.promotionGifts, 0, false)
                it.addGifts(order.promotionExchanges, 1)
            }
        }
        findViewById<LinearLayout>(R.id.submitOrderShippingLayout).apply {
            // The shipping row is shown only when collectable is 1.
            visibility = if (order.collectable == 1) View.VISIBLE else View.GONE
            // parcelable also chooses which of the two shipping dialog listeners the row gets.
            setOnClickListener(if (order.parcelable == 1) ShippingDialogClickListener(this, 500, this@SubmitOrderActivity)
                else ShippingDialogWithFlagClickListener(this, 500, this@SubmitOrderActivity))
        }
        findViewById<LinearLayout>(R.id.submitOrderCouponLayout).apply {
            setOnClickListener(CouponDialogClickListener(this, 500, this@SubmitOrderActivity))
        }
        findViewById<LinearLayout>(R.id.submitOrderInvoiceLayout).apply {
            setOnClickListener(InvoiceDialogClickListener(this, 500, this@SubmitOrderActivity))
        }
        findViewById<TextView>(R.id.submitOrderBuyMore).apply {
            text = order.postageTip
            // The tip text is always set, but the row is hidden when there is no buy-more url.
            visibility = if (order.buyMoreUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
            setOnClickListener(RedirectClickListener(this, 500, this@SubmitOrderActivity, order.buyMoreUrl ?: ""))
        }
        // These run after shippingInfo and invoiceEntity are set, because they display them.
        refreshShippingOf()
        showInvoice()
        showOrder(order)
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
        // 0 is View.VISIBLE and 8 is View.GONE, so exactly one of the prompt and the address card
        // shows.
        findViewById<TextView>(R.id.submitOrderAddAddress).visibility = if (item == null) 0 else 8
        findViewById<FrameLayout>(R.id.submitOrderAddressLayout).visibility = if (item == null) 8 else 0
        item ?: return
        findViewById<TextView>(R.id.submitOrderAddressName).text = item.userName
        findViewById<TextView>(R.id.submitOrderAddressMobile).text = item.mobile
        findViewById<TextView>(R.id.submitOrderAddressDetail).text = item.detail
    }

    private fun showOrder(order: OrderInfo) {
        val coupon = order.coupon.currentCoupon
        // The order's couponReduce is preferred, and the coupon's own reduce is used only when it
        // is null.
        findViewById<TextView>(R.id.submitOrderCoupon).text = if (coupon == null) getString(R.string.submit_order_coupon_none)
            else getString(R.string.submit_order_coupon_reduce, order.couponReduce ?: coupon.reduce)
        findViewById<TextView>(R.id.submitOrderTotal).text = getString(R.string.submit_order_total, order.price)
    }

    private fun showInvoice() {
        findViewById<TextView>(R.id.submitOrderInvoice).text = invoiceEntity?.invoiceTypeDetail
    }

    override fun unregisterBus() {
        EventBus.getDefault().unregister(this)
    }

    /** The coupon dialog's answer: the order with the coupon applied or cancelled. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderLoaded(event: OrderLoadedEvent) {
        val order = event.order
        // Events from other forms' dialogs carry a different key and are ignored.
        if (event.key != eventKey) return
        // On failure the message is toasted and the current order stays.
        if (event.code != HttpError.ErrorCode.SUCCESS.code || order == null) {
            ToastUtil.show(this, event.message ?: "")
            return
        }
        // Replacing orderInfo makes getCurrentCoupon, getCoupons and submit see the new coupon.
        orderInfo = order
        showOrder(order)
    }

    /** The address list's choice. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddressChosen(event: AddressListParams) {
        // groupId carries the key and sortType the chosen index.
        if (event.groupId != eventKey) return
        addressIndex = event.sortType
        // An index outside the returned list gives a null address and the add prompt.
        address = event.addressList.getOrNull(event.sortType)
        showAddress()
    }

    /** The invoice dialog's invoice. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInvoiceChosen(event: InvoiceParams) {
        // invoiceId carries the form's key.
        if (event.invoiceId != eventKey) return
        invoiceEntity = event.invoiceEntity
        showInvoice()
    }

    /** The key of this form, which its dialogs and the address list send their answers with. */
    fun refreshActionBar(): Long = eventKey

    /**
     * Returns the live object, so changes to its var fields take effect at once; the screen shows
     * them only after refreshShippingOf.
     */
    fun getCurrentShippingInfo(): ShippingInfo = shippingInfo

    /**
     * Replaces the whole record without redrawing; call refreshShippingOf afterwards.
     */
    fun setCurrentShippingInfo(info: ShippingInfo) {
        shippingInfo = info
    }

    /** Shows the chosen way of shipping: delivery, or the pickup point and time. */
    fun refreshShippingOf() {
        val info = shippingInfo
        // For pickup, the text is built from location and time.
        findViewById<TextView>(R.id.submitOrderShipping).text = if (info.shippingType == 0) getString(R.string.submit_order_shipping_post)
            else getString(R.string.submit_order_shipping_pickup_at, info.location, info.time)
    }

    fun getCurrentCoupon(): Coupon? = orderInfo?.coupon?.currentCoupon

    fun getCoupons(): List<Coupon>? = orderInfo?.coupon?.coupons

    fun getInvoiceEntity(): InvoiceEntity? = invoiceEntity

    /**
     * Builds a new ArrayList on each call.
     */
    fun getInvoiceList(): ArrayList<InvoiceInfo>? = orderInfo?.invoiceHistory?.let { ArrayList(it) }

    /**
     * Empty string when there is no order or it has no products.
     */
    fun getFirstProductId(): String = orderInfo?.products?.firstOrNull()?.id ?: ""

    /** Opens the user's addresses to choose the order's one. */
    fun openAddressPicker() {
        // The list is opened in type 1 with the current index preselected. eventKey is passed as
        // "addressEx" so that the answer comes back tagged for this form.
        ARouter.getInstance().build("/address/addressList")
            .withInt("addressListType", 1)
            .withInt("addressListSelectPosition", addressIndex)
            .withLong("addressEx", eventKey)
            .navigation(this)
    }

    /** Saves the order with the chosen address, then opens its payment. */
    fun onSubmitClickOf() {
        val order = orderInfo ?: return
        val item = address
        val shipping = shippingInfo
        // Delivery needs an address; pickup, checked next, needs a chosen point instead.
        if (shipping.shippingType == 0 && item == null) {
            ToastUtil.show(this, getString(R.string.submit_order_no_address))
            return
        }
        if (shipping.shippingType == 1 && shipping.id.isEmpty()) {
            ToastUtil.show(this, getString(R.string.submit_order_no_pickup))
            return
        }
        // Falls back to an invoice built from the order's invoiceType if none is set.
        val invoice = invoiceEntity ?: InvoiceEntity(order.invoiceType)
        // Everything goes as headers. For delivery the pickup fields are empty, and without an
        // address address_id is empty.
        SimpleRequest.Builder(this, OrderSuccess::class.java, null).setUrl(SubmitOrderUrls.getSaveOrder())
            .addHeader("address_id", item?.id?.toString() ?: "")
            .addHeader("shipping_type", shipping.shippingType.toString())
            .addHeader("pickup_id", if (shipping.shippingType == 1) shipping.id else "")
            .addHeader("pickup_time", if (shipping.shippingType == 1) shipping.time else "")
            .addHeader("coupon_code", getCurrentCoupon()?.code ?: "")
            .addHeader(InvoiceEntity.INVOICE_TYPE, invoice.submitInvoiceTypeId.toString())
            .addHeader(InvoiceEntity.INVOICE_CONTENT, invoice.invoiceContent)
            .addHeader(InvoiceEntity.INVOICE_TAX_ID, invoice.invoiceCompanyId ?: "")
            .addHeader(InvoiceEntity.INVOICE_PHONE, invoice.invoicePhoneNumber ?: "")
            .addHeader(InvoiceEntity.INVOICE_EMAIL, invoice.invoiceEmail ?: "")
            .setCallback(object : ResponseCallback<OrderSuccess> {
                override fun onError(error: HttpError) {
                    ToastUtil.show(this@SubmitOrderActivity, error.message ?: "")
                }

                // A delivered response can still carry a failure code or no data, and both are
                // toasted here.
                override fun onSuccess(response: SimpleResult<OrderSuccess>) {
                    val saved = response.data
                    if (response.code != HttpError.ErrorCode.SUCCESS.code || saved == null) {
                        ToastUtil.show(this@SubmitOrderActivity, response.message ?: "")
                        return
                    }
                    // money is divided by 100 and shown with two decimals, so 12345 becomes
                    // "123.45".
                    ARouter.getInstance().build("/pay/order")
                        .withString("order_id", saved.id)
                        .withString("amount", String.format("%.2f", saved.money / 100.0))
                        .withString("order_from", "order_from_submit")
                        .navigation(this@SubmitOrderActivity)
                    // The form closes once payment has been opened.
                    finish()
                }
            })
            .buildPost()
    }
}
