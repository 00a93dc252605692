/*
 * Shows a selection dialog in which the user either picks one coupon from a list or types a coupon
 * code, then posts the chosen code to the active-coupon endpoint. initViews reads the flag of the
 * coupon passed in to pick the starting mode, wires the mode toggle and the list adapter, and
 * draws the first state. The adapter's selection callback writes into the shared coupon field,
 * which onConfirmClicked reads in list mode. A successful response is posted on the default
 * EventBus as an OrderLoadedEvent and the dialog closes. A failure shows as a toast in list mode,
 * or as an inline error that hides itself in code mode.
 */
package com.qihoo.mall.submitorder.dialog.coupon

import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.frame.utils.util.MainThreadHelper
import com.qihoo.mall.common.dialog.BaseSelectionDialog
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.coupon.Coupon
import com.qihoo.mall.data.order.OrderInfo
import com.qihoo.mall.data.product.ProductForOrder
import com.qihoo.mall.submitorder.R
import com.qihoo.mall.submitorder.SubmitOrderUrls
import com.qihoo.mall.submitorder.event.OrderLoadedEvent
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration

import org.greenrobot.eventbus.EventBus

/**
 * 优惠券选择弹窗
 * 支持优惠券列表选择和手动输入优惠码两种模式
 *
 * @param context 上下文
 * @param productId 商品ID (随订单事件一起发出)
 * @param product 产品信息
 * @param coupon 当前选中的优惠券
 * @param availableCoupons 可用的优惠券列表
 */
class CouponDialog(
    context: Context,
    private val productId: Long,
    private val product: ProductForOrder?,
    private var coupon: Coupon?,
    private val availableCoupons: List<Coupon>?
) : BaseSelectionDialog(context) {

    /**
     * Created in initViews, and updateCouponListData reads it, so initViews must assign it before
     * calling that method.
     */
    private lateinit var couponListAdapter: CouponListAdapter

    /** 0 = 选择优惠券模式, 1 = 手动输入优惠码模式 */
    private var couponType: Int = 0

    /**
     * Snapshot of the coupon given to the constructor. It is a val, so list clicks that reassign
     * coupon leave it untouched. applyCoupon compares against it to skip a request when nothing
     * changed, and onCloseClicked marks it selected again.
     */
    private val originalCoupon: Coupon? = coupon

    /** 错误提示自动隐藏的 Runnable */
    private val hideErrorRunnable = Runnable {
        // showErrorMessage removes and reposts this runnable, so only one hide is pending and it
        // belongs to the latest error.
        findViewById<TextView>(R.id.selectCouponEnterCodeError).visibility = View.GONE
    }

    override fun getContentLayoutId(): Int = R.layout.submit_order_select_coupon_dialog

    override fun initViews() {
        // 根据已选优惠券的 flag 确定初始模式
        val couponFlag = coupon?.flag ?: -1
        // Flag 1 starts in code mode with the code prefilled. Flag 0, any other value, and a null
        // coupon (mapped to -1) start in list mode. Example: a coupon with flag 1 and code ABC
        // opens in code mode with ABC already in the text field.
        couponType = when (couponFlag) {
            0 -> 0  // 选择优惠券模式
            1 -> {
                // 手动输入模式: 预填优惠码
                findViewById<EditText>(R.id.selectCouponEnterCode).setText(coupon?.code)
                1
            }
            else -> 0
        }

        // 切换模式按钮 (带防抖点击)
        val optionTypeView = findViewById<TextView>(R.id.selectCouponOptionType)
        // The toggle ignores a second click that comes within 800 ms of the last click ClickUtil
        // recorded for this view.
        optionTypeView.setOnClickListener(DebouncedClickListener(optionTypeView, 800L, this))

        // 初始化优惠券列表
        couponListAdapter = CouponListAdapter(context)
        // The adapter passes the newly chosen coupon, or null when the user deselects a card. So
        // coupon can become null, and confirming in list mode then sends a cancel.
        couponListAdapter.setOnCouponSelected { selectedCoupon ->
            coupon = selectedCoupon
        }

        findViewById<RecyclerView>(R.id.selectCouponList).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // Adds a divider between cards, sized from 12.5 dp converted to pixels by
            // DensityUtil2.
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    LinearLayoutManager.VERTICAL,
                    0,
                    DensityUtil2.dpToPx(12.5f)
                )
            )
            adapter = couponListAdapter
        }

        // The first two calls read the couponType set above. The third fills the adapter, so it
        // has to run after the adapter is created.
        updateCouponShowStyle()
        updateCouponListAreaVisibility()
        updateCouponListData()
    }

    override fun getCustomTitleLayoutId(): Int = R.layout.submit_order_select_coupon_dialog_title

    /**
     * In list mode the code comes from whichever coupon the adapter last reported, and is null if
     * none is selected. In code mode it is the raw text field, which may be empty. Any other
     * couponType returns without sending anything.
     */
    override fun onConfirmClicked() {
        // 确定按钮: 根据当前模式获取优惠码并应用
        val selectedCode = when (couponType) {
            0 -> coupon?.code
            1 -> findViewById<EditText>(R.id.selectCouponEnterCode).text.toString()
            else -> return
        }
        applyCoupon(selectedCode)
    }

    /**
     * After the base close handling, the starting coupon's selected flag is set back to true, in
     * case list clicks cleared it.
     */
    override fun onCloseClicked() {
        super.onCloseClicked()
        originalCoupon?.selected = true
    }

    // ──────────────────────── 核心业务逻辑 ────────────────────────

    /**
     * 应用优惠券 (调用后端激活/取消接口)
     *
     * @param code 优惠码, null 或空白表示取消优惠券
     */
    private fun applyCoupon(code: String?) {
        // An unchanged code closes the dialog with no request. Null equals null here, so if there
        // was no starting coupon and nothing is picked in list mode, the dialog just dismisses. An
        // empty typed code is not null, so it still goes out as a cancel.
        if (code == originalCoupon?.code) {
            dismiss()
            return
        }

        // Builds a request that parses the response as OrderInfo and shows a loading indicator.
        // All parameters are added as headers, and buildPost is called last, after the callback is
        // set.
        SimpleRequest.Builder(context, OrderInfo::class.java, null).apply {
            setUrl(SubmitOrderUrls.activeCoupon)
            setLoadingEnabled(true)

            // Item id and quantity are added only when a product was given.
            product?.let {
                addHeader("item_id", it.id)
                addHeader("num", it.count.toString())
            }
            // A null code is sent as an empty string. The operation is cancel for null, empty or
            // blank codes and active otherwise: for example, "  " gives cancel and "A1" gives
            // active.
            addHeader("code", code ?: "")
            addHeader(
                "operation",
                if (code.isNullOrBlank()) "cancel" else "active"
            )

            setCallback(object : ResponseCallback<OrderInfo> {
                // Posts productId together with the response code, message and order data on the
                // default EventBus, then closes the dialog.
                override fun onSuccess(data: SimpleResult<OrderInfo>) {
                    EventBus.getDefault().post(
                        OrderLoadedEvent(
                            productId,
                            data.code,
                            data.message,
                            data.data,
                            false
                        )
                    )
                    dismiss()
                }

                override fun onError(error: HttpError) {
                    // An error is passed on only if it has a positive error code and a non-blank
                    // message. Otherwise null is passed, and handleCouponMessage falls back to a
                    // default string for the current mode.
                    val message = if (error.errorCode > 0 && !error.message.isNullOrBlank())
                        error.message
                    else
                        null
                    handleCouponMessage(message)
                }
            })
            buildPost()
        }
    }

    /**
     * The mode is read when the callback runs. If the user switches modes while the request is
     * pending, the error appears in the new mode's place.
     */
    private fun handleCouponMessage(errorMessage: String?) {
        when (couponType) {
            0 -> {
                // 选择优惠券模式: 弹出 Toast
                toastShort(
                    errorMessage ?: context.resources.getString(R.string.submit_order_use_coupon_error)
                )
            }
            1 -> {
                // 手动输入模式: 显示内联错误信息 (3秒后自动隐藏)
                showErrorMessage(errorMessage)
            }
        }
    }

    // ──────────────────────── UI 状态更新 ────────────────────────

    private fun showErrorMessage(errorText: String?) {
        // Shows the server message or, when it is null, the default coupon-code error string.
        findViewById<TextView>(R.id.selectCouponEnterCodeError).visibility = View.VISIBLE
        findViewById<TextView>(R.id.selectCouponEnterCodeError).text =
            errorText ?: context.resources.getString(R.string.submit_order_coupon_code_error)

        // 先移除再延迟隐藏, 避免重复触发
        MainThreadHelper.removeTask(hideErrorRunnable)
        // Removing the task first keeps only one hide pending. The text therefore stays for 3
        // seconds after the most recent error, not the first one.
        MainThreadHelper.postDelayed(hideErrorRunnable, 3000L)
    }

    /**
     * Cycles 0 → 1 → 0, and any value above 1 wraps to 0.
     */
    private fun nextCouponType() {
        couponType++
        if (couponType > 1) couponType = 0
    }

    /**
     * The header shows the current mode's label and the toggle shows the other mode's label, so
     * the two swap on every switch.
     */
    private fun updateCouponShowStyle() {
        when (couponType) {
            0 -> {
                // 选择优惠券模式
                findViewById<TextView>(R.id.selectCouponCurrentType).setText(R.string.coupon)
                findViewById<TextView>(R.id.selectCouponOptionType).setText(R.string.coupon_code)
            }
            1 -> {
                // 手动输入模式
                findViewById<TextView>(R.id.selectCouponCurrentType).setText(R.string.coupon_code)
                findViewById<TextView>(R.id.selectCouponOptionType).setText(R.string.coupon)
            }
        }
    }

    /**
     * Exactly one of the list area and the code-entry area is visible, matching couponType.
     */
    private fun updateCouponListAreaVisibility() {
        when (couponType) {
            0 -> {
                findViewById<LinearLayout>(R.id.selectCouponListArea).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.selectCouponEnterCodeArea).visibility = View.GONE
            }
            1 -> {
                findViewById<LinearLayout>(R.id.selectCouponListArea).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.selectCouponEnterCodeArea).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Replaces the adapter's data with availableCoupons. clearCoupons does not refresh by default,
     * and addCoupons then refreshes once. A null or empty list leaves zero items, so the empty
     * placeholder is shown instead of the list.
     */
    private fun updateCouponListData() {
        couponListAdapter.clearCoupons()
        couponListAdapter.addCoupons(availableCoupons)

        if (couponListAdapter.itemCount > 0) {
            findViewById<RecyclerView>(R.id.selectCouponList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.selectCouponListEmpty).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.selectCouponList).visibility = View.GONE
            findViewById<LinearLayout>(R.id.selectCouponListEmpty).visibility = View.VISIBLE
        }
    }

    // ──────────────────────── 防抖点击监听 ────────────────────────

    /**
     * 防抖点击监听器: 防止用户快速连点切换模式
     */
    private class DebouncedClickListener(
        private val target: View,
        private val intervalMs: Long,
        private val parentDialog: CouponDialog
    ) : View.OnClickListener {

        /**
         * The click is handled only if more than intervalMs has passed since the last time
         * recorded for target, or if target is Checkable. The current time is then saved, so the
         * next window starts from this click.
         */
        override fun onClick(view: View) {
            val now = System.currentTimeMillis()
            val shouldHandle = now - ClickUtil.getLastClickTime(target) > intervalMs ||
                    target is Checkable
            if (shouldHandle) {
                ClickUtil.setLastClickTime(target, now)
                val textView = target as TextView
                // Advances the mode and redraws the labels and areas. The list data and the typed
                // code stay as they are.
                parentDialog.nextCouponType()
                parentDialog.updateCouponShowStyle()
                parentDialog.updateCouponListAreaVisibility()
            }
        }
    }
}
