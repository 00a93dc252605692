/*
 * Shows one order's full detail page, driven by OrderDetailPresenter using the order id read from
 * the launching intent. The presenter calls back into onOrderDetailLoaded, which stores the detail
 * plus derived fields (token, invoice, amount, status, address) and then fills each section and
 * the bottom buttons; onOrderHistoryLoaded fills the tracking summary. Clicks go through onClick
 * to ARouter pages or to confirmation dialogs whose positive buttons ask the presenter to cancel
 * or finish the order. EventBus events update the shown address and invoice, and a Handler drives
 * a one-second group countdown that reloads the detail at zero; the page also reloads on resume
 * after any pause.
 */
package com.qihoo.mall.order.detail

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastResId
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.DateFormatter
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.frame.utils.util.ViewVisibilityUtil
import com.qihoo.frame.utils.util.lastClickTime
import com.qihoo.frame.utils.util.setSingleClickListener
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.event.AddressItemParams
import com.qihoo.mall.common.event.InvoiceParams
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.ui.dialog.CommonDialog
import com.qihoo.mall.data.address.AddressItem
import com.qihoo.mall.data.bill.InvoiceEntity
import com.qihoo.mall.data.config.AirConfig
import com.qihoo.mall.data.order.GroupHead
import com.qihoo.mall.order.OrderApi
import com.qihoo.mall.order.R
import com.qihoo.mall.order.adapter.OrderDetailProductAdapter
import com.qihoo.mall.order.entity.OrderDetail
import com.qihoo.mall.order.entity.OrderHistoryList
import com.qihoo.mall.uikit.widget.image.RoundedImageView

import kotlinx.android.synthetic.main.order_activity_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.Serializable

/**
 * Acts as its own Handler.Callback so countdown messages land in handleMessage, and as the click
 * listener for the history row and bottom-bar buttons.
 */
class OrderDetailActivity : CommonActivity() ,Handler.Callback, View.OnClickListener {
    /**
     * Built with this activity as callback, so every message posted here, including the what == 1
     * countdown ticks, is handled by handleMessage.
     */
    private val handler = Handler(this)
    /**
     * Assigned only when a non-null detail arrives; every show method, handleMessage and the
     * nested click listeners read it, so none of them may run before the first successful load.
     */
    private lateinit var orderDetail: OrderDetail
    private lateinit var invoiceInfo: InvoiceEntity
    /**
     * Nullable because it comes either from convertAddress on load or from an address-update
     * event, and both may carry no address.
     */
    private var addressItem: AddressItem? = null
    private lateinit var productAdapter: OrderDetailProductAdapter
    private var orderStatus = 0
    /**
     * orderId comes from the intent and keys every presenter request; resultOrderId is the id
     * returned in the detail and is what the pay, discussion and return routes receive.
     */
    private var orderId = ""
    private var resultOrderId = ""
    private var token = ""
    private var amount = "0.00"  //订单实付金额
    /**
     * Set in onPause and consumed in onResume, so the detail is reloaded once each time the page
     * comes back to the foreground.
     */
    private var needsRefresh = false
    /**
     * Created with the activity itself; createPresenter hands back this same instance rather than
     * a new one.
     */
    private var presenter = OrderDetailPresenter(this)

    fun showTip(tip: String) {
        toastShort(tip)
    }

    /**
     * The history request and finishLoadingData run before the null check, so a null detail still
     * ends the loading state and refreshes the history section. Fields are assigned before the
     * show methods because showPaymentInfo reads invoiceInfo and onClick later reads token, amount
     * and resultOrderId.
     */
    fun onOrderDetailLoaded(detail: OrderDetail?) {
        finishLoadingData()
        //刷新退款或物流小字
        requestOrderDetail()
        // A null detail keeps the previous fields and views as they were.
        detail ?: return
        orderDetail = detail
        token = orderDetail.token
        invoiceInfo = orderDetail.convertInvoiceEntity(this)
        amount = PriceFormatter.formatString(orderDetail.recAmount)
        orderStatus = orderDetail.orderStatus
        addressItem = orderDetail.convertAddress()
        //内容部分
        showTips()
        showExpressInfo()
        showOrderInfo()
        showPickUpInfo()
        showContactInfo()
        showGroupInfo()
        showProductInfo()
        showPaymentInfo()
        showPointsInfo()
        showPriceInfo()
        //按钮部分
        updateActionButtons()
        updateModifyEntries()
    }

    /**
     * Only the newest entry, index 0, is shown; its acceptAddress goes into the status line and
     * acceptTime into the time line.
     */
    fun onOrderHistoryLoaded(history: OrderHistoryList?) {
        history?.data?.apply {
            if (this.isEmpty()) {
                llHistorySection.visibility = View.GONE
                // An empty list hides the whole section instead of leaving blank rows.
                return@apply
            }
            llHistoryDetail.visibility = View.VISIBLE
            tvHistoryStatus.text = this[0].acceptAddress
            tvHistoryTime.text = this[0].acceptTime
            llHistorySection.visibility = View.VISIBLE
        } ?: let { llHistorySection.visibility = View.GONE }
    }

    /**
     * Posts a plain string event so any subscriber holding the order list can reload, then closes
     * this page.
     */
    fun onOrderCancelled() {
        EventBus.getDefault().post("event_update_order_list")
        toastResId(R.string.order_detail_cancel_success)
        finish()
    }

    private fun initDetailView() {
        setActionBarTitle("订单详情")
        setActionBarIconRes(R.drawable.action_bar_back)
        productAdapter = OrderDetailProductAdapter(this)
        slvProduct.adapter = productAdapter
        // Keeps the product list from taking focus when the page is laid out.
        slvProduct.isFocusable = false
    }

    /**
     * All six views route into onClick, which tells them apart by view id.
     */
    private fun bindClickListeners() {
        llHistory.setSingleClickListener(this)
        tvCancel.setSingleClickListener(this)
        tvPay.setSingleClickListener(this)
        tvDiscuss.setSingleClickListener(this)
        tvReturn.setSingleClickListener(this)
        tvConfirmFinish.setSingleClickListener(this)
    }

    private fun loadOrderDetail() {
         presenter.loadDetail(orderId)
    }

    /**
     * Loads the tracking history rather than the detail; the result arrives in
     * onOrderHistoryLoaded.
     */
    private fun requestOrderDetail() {
        presenter.loadHistory(orderId)
    }

    private fun cancelOrder() {
        // Reached only from the cancel dialog's positive button; passes the status stored by the
        // last load.
        presenter.updateQuantity(orderId,orderStatus)
    }

    private fun finishOrder() {
        // Reached only from the finish dialog; sends the token stored by the last successful load.
        presenter.confirmWithToken(orderId, token)
    }

    private fun showTips() {
        tvTips.text = StringUtils.fromHtml(orderDetail.tips)
    }

    private fun showExpressInfo() {
        val expressCompany = orderDetail.expressCompany
        // The company row is hidden when empty, but its text is still formatted below, so a later
        // non-empty value only needs the visibility change.
        tvExpressCompany.visibility = if (TextUtils.isEmpty(expressCompany)) View.GONE else View.VISIBLE
        tvExpressCompany.text = String.format(getString(R.string.order_detail_order_express_company), expressCompany)
        val expressNo = orderDetail.expressNo
        llExpressNo.visibility = if (TextUtils.isEmpty(expressNo)) View.GONE else View.VISIBLE
        tvExpressNo.text = expressNo
    }

    private fun showOrderInfo() {
        resultOrderId = orderDetail.orderId
        tvOrderId.text = String.format(getString(R.string.order_detail_order_id), resultOrderId)
        val statusMsg = orderDetail.statusMsg
        tvOrderStatus.text = String.format(getString(R.string.order_detail_status), statusMsg)
        val orderTime = orderDetail.orderTime
        tvOrderTime.text = String.format(getString(R.string.order_detail_time), DateFormatter.formatDate(orderTime * 1000))
    }

    private fun showPickUpInfo() {
        // The pickup block shows only when pickupSelected is 1; inside it the location and time
        // rows need pickupInfo with an address, and the code row needs both a code and a QR image
        // URL.
        if (orderDetail.pickupSelected == 1) {
            llPickUp.visibility = View.VISIBLE
            if (orderDetail.pickupInfo != null && orderDetail.pickupInfo!!.address != null) {
                tvPickUpLocation.visibility = View.VISIBLE
                tvPickUpDate.visibility = View.VISIBLE
                tvPickUpLocation.text = String.format("自提地点：%s", orderDetail.pickupInfo?.address?.title)
                tvPickUpDate.text = String.format("自提时间：%s", orderDetail.pickupInfo?.address?.opening)
            } else {
                tvPickUpLocation.visibility = View.GONE
                tvPickUpDate.visibility = View.GONE
            }
            if (orderDetail.pickupInfo == null 
                    || TextUtils.isEmpty(orderDetail.pickupInfo?.code) 
                    || TextUtils.isEmpty(orderDetail.pickupInfo?.qrImg)
            ) {
                llPickUpCode.visibility = View.GONE
            } else {
                llPickUpCode.visibility = View.VISIBLE
                tvPickUpCode.text = orderDetail.pickupInfo?.code
                // The QR image is loaded by Glide into ivPickUpCode from the URL in pickupInfo.
                Glide.with(this)
                        .load(orderDetail.pickupInfo?.qrImg)
                        .into(ivPickUpCode)
            }
        } else {
            llPickUp.visibility = View.GONE
        }
    }

    private fun showContactInfo() {
        tvName.text = orderDetail.realName
        tvPhone.text = orderDetail.mobile
        tvAddress.text = orderDetail.address
    }

    private fun showGroupInfo() {
        val context: Context = this
        // Any non-zero groupFlag shows the group block; the shared listener opens groupUrl through
        // the IRedirect service that ARouter resolves.
        if (orderDetail.groupFlag != 0) {
            val listener = View.OnClickListener {
                ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, orderDetail.groupUrl)
            }
            llGroupInfo.visibility = View.VISIBLE
            llGroupInfo.setSingleClickListener(listener)
            tvGroupStatus.text = orderDetail.groupMessageBox.title
            tvGroupInfo.text = String.format("%s", orderDetail.groupMessageBox.info)
            // groupStatus 0 starts the countdown; removeMessages(1) first means a reload never
            // leaves two tick chains running at once.
            if (orderDetail.groupStatus == 0) {
                tvGroupTime.visibility = View.VISIBLE
                tvGroupTime.text = DateFormatter.format(orderDetail.groupMessageBox.time * 1000)
                handler.removeMessages(1)
                handler.sendEmptyMessageDelayed(1, 1000)
            } else {
                tvGroupTime.visibility = View.GONE
            }
            // Cleared first so each reload rebuilds the avatar row instead of appending to the old
            // one.
            llGroupHead.removeAllViews()
            orderDetail.groupHeads?.apply {
                var head: GroupHead
                for (i in indices) {
                    head = this[i]
                    val url = head.icon
                    val isGroupLeader = "1" == head.leader
                    val view = LayoutInflater.from(context).inflate(R.layout.order_detail_group_head, null)
                    val ivHead = view.findViewById<View>(R.id.ivHead) as RoundedImageView
                    Glide.with(this@OrderDetailActivity).asDrawable()
                            .placeholder(R.drawable.icon_user_default_head)
                            .error(R.drawable.icon_user_default_head)
                            .load(url)
                            .into(ivHead)
                    val ivLeader = view.findViewById<View>(R.id.ivGroupLeader) as ImageView
                    // INVISIBLE rather than GONE, so every avatar keeps the badge's space whether
                    // or not it belongs to the leader.
                    ivLeader.visibility = if (isGroupLeader) View.VISIBLE else View.INVISIBLE
                    llGroupHead.addView(view)
                }
            }
            //拼团中,随时可加团
            if (orderDetail.groupStatus == 0) {
                // While groupStatus is 0 an extra avatar slot with no image is appended, and
                // tapping it opens the same group page as the block.
                val view = LayoutInflater.from(context).inflate(R.layout.order_detail_group_head, null)
                view.setSingleClickListener(listener)
                llGroupHead.addView(view)
            }
            // Hidden when nothing was added, for example no heads and groupStatus not 0.
            llGroupHead.visibility = if (llGroupHead.childCount > 0) View.VISIBLE else View.GONE
        } else {
            llGroupInfo.visibility = View.GONE
        }
    }

    private fun showProductInfo() {
        // Reset before adding so a reload replaces the product rows instead of duplicating them.
        productAdapter.reset()
        productAdapter.addItems(orderDetail.subItemList)
    }

    private fun showPaymentInfo() {
        tvPayment.text = String.format(getString(R.string.order_detail_payment), orderDetail.payAt)
        tvInvoice.text = getString(R.string.order_detail_invoice)
        tvInvoiceContent.text = invoiceInfo.invoiceTypeDetail
        val shopBillExtra = orderDetail.shopBillExtra
        // Both optional rows are hidden first and shown only when their text is present, so a
        // reload with empty values also hides rows shown earlier.
        tvBillExtra.visibility = View.GONE
        if (!TextUtils.isEmpty(shopBillExtra)) {
            tvBillExtra.text = shopBillExtra
            tvBillExtra.visibility = View.VISIBLE
        }
        tvCheckBill.visibility = View.GONE
        if (!TextUtils.isEmpty(orderDetail.billInfo.url)) {
            tvCheckBill.visibility = View.VISIBLE
            // Uses an 800 ms click interval; the invoice URL is read from orderDetail when
            // clicked, not now.
            tvCheckBill.setOnClickListener(InvoicePreviewClickListener(tvCheckBill, 800, this))
        }
    }

    private fun showPointsInfo() {
        // 取已返积分与待返积分中的较大值
        val pointsInfo = orderDetail.points
        // Example: returnedPoints 0 and waitingPoints 120 give 120 and show the row; null points
        // give 0 and hide it, though the text is still set.
        val points = if (pointsInfo != null) Math.max(pointsInfo.returnedPoints, pointsInfo.waitingPoints) else 0
        llPointsInfo.visibility = if (points > 0) View.VISIBLE else View.GONE
        tvRewardPoints.text = String.format(getString(R.string.order_returned_points), points)
    }

    private fun showPriceInfo() {
        //优惠券
        if (orderDetail.coupon != null) {
            llCouponInfo.visibility = View.VISIBLE
            tvCouponInfo.text = String.format("本订单已使用%s", orderDetail.coupon!!.reduce)
        } else {
            llCouponInfo.visibility = View.GONE
        }
        //金额
        var str = PriceFormatter.formatString(orderDetail.oriPrice)
        tvOriginalPrice.text = String.format(getString(R.string.order_detail_original_price), str)
        str = PriceFormatter.formatString(orderDetail.discountAmount)
        tvDiscount.text = String.format(getString(R.string.order_detail_discount), str)
        str = PriceFormatter.formatString(orderDetail.couponDiscount)
        tvCouponDiscount.text = String.format(getString(R.string.order_detail_discount), str)
        str = PriceFormatter.formatString(orderDetail.vipDiscount)
        tvVipDiscount.text = String.format(getString(R.string.order_detail_discount), str)
        if (orderDetail.points != null) {
            // money is divided by 100.0 before formatting, so 250 becomes 2.5; when points is null
            // this row keeps whatever text it already had.
            val money: Double = (orderDetail.points?.money ?: 0) / 100.0
            tvPoints.text = String.format(getString(R.string.order_detail_points), PriceFormatter.formatDouble(money))
        }
        str = PriceFormatter.formatString(orderDetail.priceExpress)
        tvExpressPrice.text = String.format(getString(R.string.order_detail_express_price), str)
        str = PriceFormatter.formatString(orderDetail.recAmount)
        tvRealPrice.text = String.format(getString(R.string.order_detail_real_price), str)
    }

    /**
     * Every button is hidden first, so each reload starts from a blank bar and only the flags of
     * the current detail decide what shows.
     */
    private fun updateActionButtons() {
        //默认不显示底部操作按钮
        tvCancel.visibility = View.GONE
        tvPay.visibility = View.GONE
        tvReturn.visibility = View.GONE
        tvConfirmFinish.visibility = View.GONE
        tvDiscuss.visibility = View.GONE
        //在此显示 取消按钮、提交按钮
        val todo = orderDetail.todo
        if (todo != null && !todo.isEmpty()) {
            if (todo.size == 1) {
                when (todo[0].todo) {
                    1 -> tvPay.visibility = View.VISIBLE
                    2 -> tvCancel.visibility =
                        if (orderDetail.groupFlag == 0) View.VISIBLE else View.GONE
                    else -> {
                    }
                }
            } else if (todo.size == 2) {
                tvCancel.visibility = if (orderDetail.groupFlag == 0) View.VISIBLE else View.GONE
                tvPay.visibility = View.VISIBLE
            }
        }
        //评论入口由配置与订单共同控制
        tvDiscuss.visibility =
            if (if (AirConfig.config?.discussable == "1") orderDetail.canDiscuss == "1" else false) View.VISIBLE else View.GONE
        tvReturn.visibility = if (orderDetail.canReturnChange == 1) View.VISIBLE else View.GONE
        tvConfirmFinish.visibility = if (orderDetail.canFinishOrder == 1) View.VISIBLE else View.GONE
        //update bottom bar visibility
        ViewVisibilityUtil.updateVisibility(llBottomBar, rlBottomPart)
    }

    private fun updateModifyEntries() {
        // Only canModify 1 makes the address and invoice blocks clickable and shows their edit
        // icons; both listeners use an 800 ms interval.
        if (orderDetail.canModify == 1) {
            llAddressInfo.setOnClickListener(AddressClickListener(llAddressInfo, 800, this, this))
            llInvoiceInfo.setOnClickListener(InvoiceClickListener(llInvoiceInfo, 800, this, this))
            ivAddressModify.visibility = View.VISIBLE
            ivInvoiceModify.visibility = View.VISIBLE
        } else {
            ivAddressModify.visibility = View.GONE
            ivInvoiceModify.visibility = View.GONE
        }
    }

    private fun showFinishDialog() {
        // Confirming calls finishOrder; the negative button uses a listener that does nothing.
        CommonDialog.CommonDialogBuilder(this)
                .setTitle(R.string.order_detail_finish_dialog_title)
                .setMessage(R.string.order_detail_finish_dialog_message)
                .setPositiveButton(R.string.order_detail_finish_dialog_positive_btn) { _, _ -> finishOrder() }
                .setNegativeButton(R.string.order_detail_finish_dialog_negative_btn, FinishDialogNoOpListener)
                .show()
    }

    private fun showCancelDialog() {
        // Confirming calls cancelOrder; the negative button uses a listener that does nothing.
        CommonDialog.CommonDialogBuilder(this)
                .setTitle(R.string.order_detail_cancel_dialog_title)
                .setMessage(R.string.order_detail_cancel_dialog_message)
                .setPositiveButton(R.string.order_detail_cancel_dialog_positive_btn) { _, _ -> cancelOrder() }
                .setNegativeButton(R.string.order_detail_cancel_dialog_negative_btn, CancelDialogNoOpListener)
                .show()
    }

    /**
     * Runs in onPageReady before the first request, since every presenter call is keyed by
     * orderId.
     */
    private fun readOrderIdFromIntent() {
        intent?.apply {
            orderId = this.getStringExtra("order_id")
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.order_activity_detail
    }

    /**
     * Order matters: the bus is registered before any load so address and invoice events are not
     * missed, and the id is read and views are set up before loadOrderDetail.
     */
    override fun onPageReady() {
        super.onPageReady()
        //注册eventBus
        EventBus.getDefault().register(this)
        readOrderIdFromIntent()
        initDetailView()
        bindClickListeners()
        loadOrderDetail()
    }

    override fun onResume() {
        super.onResume()
        // needsRefresh starts false, so the first resume after onPageReady does not load a second
        // time.
        if (needsRefresh) {
            presenter.loadDetail(orderId,needsRefresh)
            needsRefresh = false
        }
    }

    override fun initialize() {
        super.initialize()
        // Every call to initialize by the base class loads the detail again.
        loadOrderDetail()
    }

    override fun onPause() {
        super.onPause()
        needsRefresh = true
    }

    override fun unregisterBus() {
        // Drops any pending countdown tick along with unregistering, so no tick reaches
        // handleMessage afterwards.
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }

    /**
     * 0 ends the loading state, 1 shows the network error view, and any other value is ignored.
     */
    fun setLoadingState(state: Int) {
        when (state) {
            0 -> finishLoadingData()
            1 -> showNetworkError()
            else -> {
            }
        }
    }

    override fun onClick(view: View?) {
        var activityRouter: Postcard? = null
        // Branches that navigate build a Postcard for the single navigation call at the end;
        // cancel and finish open dialogs and return early; unknown ids leave it null, so nothing
        // happens.
        when (view!!.id) {
            R.id.llHistory -> {
                activityRouter = ARouter.getInstance().build("/order/myOrderHistory")
                activityRouter.withParcelable("order_item", orderDetail.convertSimpleOrderItem())
            }
            R.id.tvCancel -> {
                showCancelDialog()
                return
            }
            R.id.tvPay -> {
                // The payment page gets the server-side order id, the formatted paid amount and a
                // marker saying it was opened from this page.
                activityRouter = ARouter.getInstance().build("/pay/order").withString("order_id", resultOrderId)
                        .withString("amount", amount)
                        .withString("order_from", "order_from_detail")
            }
            R.id.tvDiscuss -> activityRouter = ARouter.getInstance().build("/discussion/editor").withString("order_id", resultOrderId)
            R.id.tvReturn -> activityRouter = ARouter.getInstance().build("/exchange/apply").withString("order_id", resultOrderId)
            R.id.tvConfirmFinish -> {
                showFinishDialog()
                return
            }
            else -> {
            }
        }
        activityRouter?.navigation(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventAddressUpdate(event: AddressItemParams) {
        // Replaces the stored address that the address listener later passes on. The four parts
        // are joined with no separator, and String.format prints any null part as "null".
        addressItem = event.addressItem
        tvName.text = addressItem?.userName ?: ""
        tvPhone.text = addressItem?.mobile ?: ""
        tvAddress.text = String.format("%s%s%s%s",
                addressItem?.provinceName,
                addressItem?.cityName,
                addressItem?.countyName,
                addressItem?.address)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventChooseBill(event: InvoiceParams) {
        // The chosen invoice is shown at once, then the reload overwrites invoiceInfo with the
        // server's version through convertInvoiceEntity.
        invoiceInfo = event.invoiceEntity
        tvInvoiceContent.text = invoiceInfo.invoiceTypeDetail
        loadOrderDetail()
    }

    override fun createPresenter(): BasePresenter<OrderDetailActivity, OrderApi> {
        return presenter
    }

    /**
     * Each what == 1 tick lowers the remaining seconds by one and schedules the next. Example:
     * time 3 shows 2, 1 and 0 on three ticks, and the fourth tick, finding 0, reloads the detail,
     * which may restart the countdown in showGroupInfo.
     */
    override fun handleMessage(msg: Message?): Boolean {
        if (msg?.what == 1) {
            if (orderDetail.groupMessageBox.time > 0) {
                orderDetail.groupMessageBox.time--
                tvGroupTime.text = DateFormatter.format(orderDetail.groupMessageBox.time * 1000)
                handler.sendEmptyMessageDelayed(1, 1000)
            } else { //倒计时结束后，重新请求订单详情以更新拼团情况
                presenter.loadDetail(orderId,true)
            }
        }
        // Returns true for every message, including what values it does not handle.
        return true
    }

    /**
     * Reloads the detail, tells list subscribers to refresh and hides the finish button at once,
     * without waiting for the reload.
     */
    fun refreshActionBar() {
        presenter.loadDetail(orderId, true)
        EventBus.getDefault().post("event_update_order_list")
        tvConfirmFinish.visibility = View.GONE
        toastResId(R.string.order_detail_finish_success)
    }

    /**
     * Throttles clicks through the view's lastClickTime: a click within interval ms of the last
     * accepted one is ignored, unless the view is Checkable, then the invoice preview page opens
     * with the bill URL.
     */
    class InvoicePreviewClickListener(private val target: View, private val interval: Long, private val context: OrderDetailActivity) : View.OnClickListener {

        override fun onClick(v: View) {
            val curTime = System.currentTimeMillis()
            val lastClickTime = target.lastClickTime
            if (curTime - lastClickTime > interval || target is Checkable) {
                target.lastClickTime = curTime
                val invoiceButton = target as TextView
                ARouter.getInstance()
                        .build("/invoice/previewInvoice")
                        .withString("invoice_url", context.orderDetail.billInfo.url)
                        .navigation(context)
            }
        }
    }

    /**
     * Same throttle; opens the address editor with orderDetail.id, type 3 and the current
     * addressItem, which may be null.
     */
    class AddressClickListener(private val target: View, private val interval: Long, private val context: OrderDetailActivity, private val activity: OrderDetailActivity) : View.OnClickListener {

        override fun onClick(v: View) {
            val curTime = System.currentTimeMillis()
            val lastClickTime = target.lastClickTime
            if (curTime - lastClickTime > interval || target is Checkable) {
                target.lastClickTime = curTime
                val addressButton = target as LinearLayout
                ARouter.getInstance()
                        .build("/address/addressDetail")
                        .withString("addressDetailOrderId", context.orderDetail.id)
                        .withInt("addressDetailType", 3)
                        .withParcelable("addressDetailItem", context.addressItem)
                        .navigation(activity)
            }
        }
    }

    /**
     * Same throttle; opens the invoice editor with the current invoice, billHistory cast to
     * Serializable, action 2, orderDetail.id and the stored token.
     */
    class InvoiceClickListener(private val target: View, private val interval: Long, private val context: OrderDetailActivity, private val activity: OrderDetailActivity) : View.OnClickListener {

        override fun onClick(v: View) {
            val curTime = System.currentTimeMillis()
            val lastClickTime = target.lastClickTime
            if (curTime - lastClickTime > interval || target is Checkable) {
                target.lastClickTime = curTime
                val invoiceButton = target as LinearLayout
                ARouter.getInstance()
                        .build("/invoice/openInvoice")
                        .withSerializable("invoice_info", context.invoiceInfo)
                        .withSerializable("invoice_history", context.orderDetail.billHistory as Serializable)
                        .withInt("action", 2)
                        .withString("order_id", context.orderDetail.id)
                        .withString("token", context.token)
                        .navigation(activity)
            }
        }
    }

    /**
     * Negative-button listener for the cancel dialog; it takes no action.
     */
    private object CancelDialogNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {}
    }

    /**
     * Negative-button listener for the finish dialog; it takes no action.
     */
    private object FinishDialogNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {}
    }

    companion object
}
