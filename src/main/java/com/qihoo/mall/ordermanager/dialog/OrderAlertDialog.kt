/*
 * Shows a selection dialog for order-check problems and acts on the user's choice according to the
 * response code and mode. With no items, only the confirm button is offered. Confirm posts a
 * reload, calls checkCart again, or runs the action listener, depending on the code. With items, a
 * product list and two buttons appear: hold on posts a reload, and continue repeats the order
 * step. Both of these buttons ignore rapid repeat clicks.
 */
package com.qihoo.mall.ordermanager.dialog

import android.app.Activity
import android.view.View
import android.widget.Checkable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.dialog.BaseSelectionDialog
import com.qihoo.mall.common.event.ReloadEvent
import com.qihoo.mall.data.product.ProductForOrder
import com.qihoo.mall.ordermanager.OrderManager
import com.qihoo.mall.ordermanager.R
import com.qihoo.mall.ordermanager.data.OrderItem
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration
import kotlinx.android.synthetic.main.order_manager_alert_layout.*
import org.greenrobot.eventbus.EventBus

class OrderAlertDialog(
    private val activity: Activity,
    private val code: Int,
    private val order: ProductForOrder?,
    private val ex: String,
    private val mode: Int,
    private val items: List<OrderItem>?,
    private val title: String?,
    private val subtitle: String?
) : BaseSelectionDialog(activity) {
    interface Action {
        fun run()
    }

    /**
     * Set through setActionListener. It runs in mode 1 and on confirm for codes outside the
     * order-manager set.
     */
    private var actionListener: Action? = null

    // mode 0 checks the cart again with flag 2, mode 1 hands over to the action listener
    private fun continueOrder() {
        when (mode) {
            0 -> {
                // Uses checkCart's default, so a loading indicator shows during the retry.
                OrderManager.checkCart(activity, order, ex, 2)
            }
            1 -> {
                actionListener?.run()
            }
        }
    }

    /**
     * Only mode 0 asks listeners to reload; other modes do nothing here.
     */
    private fun postHoldOn() {
        if (mode == 0) {
            EventBus.getDefault().post(ReloadEvent())
        }
    }

    /**
     * Wraps the lambda in an Action and returns the dialog, so the call can be chained before
     * show().
     */
    fun setActionListener(listener: () -> Unit): OrderAlertDialog {
        actionListener = object : Action {
            override fun run() {
                listener()
            }
        }
        return this
    }

    override fun getContentLayoutId() = R.layout.order_manager_alert_layout

    override fun getTitle() = title ?: ""

    override fun getSubtitle() = subtitle ?: ""

    override fun showConfirmButton(): Boolean {
        // The confirm button appears only when there is no item list to choose from.
        return items == null || items.isEmpty()
    }

    override fun onConfirmClicked() {
        // All sold out offers no way to continue, so confirm only requests a reload.
        if (code == HttpError.ErrorCode.ORDER_MANAGER_ALL_SOLD_OUT.code) {
            postHoldOn()
        } else if (code == HttpError.ErrorCode.ORDER_MANAGER_SOME_SOLD_OUT.code
            || code == HttpError.ErrorCode.ORDER_MANAGER_PRICE_CHANGED.code
            || code == HttpError.ErrorCode.ORDER_MANAGER_OVER_BUY.code
            || code == HttpError.ErrorCode.ORDER_MANAGER_GIFT_SOLD_OUT.code) {
            continueOrder()
        } else {
            actionListener?.run()
        }
        // Runs after the chosen action, so the base dialog's own confirm handling comes last.
        super.onConfirmClicked()
    }

    override fun initViews() {
        // A null or empty list shows the all-sold-out view. Otherwise the partial view shows with
        // its list and buttons.
        if (items == null || items.isEmpty()) {
            orderManagerSoldOutAll.visibility = View.VISIBLE
            orderManagerSoldOutPart.visibility = View.GONE
        } else {
            orderManagerSoldOutAll.visibility = View.GONE
            orderManagerSoldOutPart.visibility = View.VISIBLE
            orderManagerSoldOutProductList.apply {
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL,
                    ContextCompat.getDrawable(context, R.drawable.common_sold_out_item_divider)!!))
                adapter = ProductAdapter(
                    context,
                    items
                )
            }
            // clicks within 800 ms of the last one are ignored
            val holdOn = orderManagerHoldOn
            holdOn.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // A Checkable view skips the time check. Otherwise a click is accepted only if
                // more than 800 ms have passed since the view's last recorded click.
                if (currentTimeMillis - ClickUtil.getLastClickTime(holdOn) > 800L || holdOn is Checkable) {
                    ClickUtil.setLastClickTime(holdOn, currentTimeMillis)
                    postHoldOn()
                    // Closes through onCloseClicked, while continue below uses dismiss directly.
                    onCloseClicked()
                }
            }
            val continueView = orderManagerContinue
            continueView.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtil.getLastClickTime(continueView) > 800L || continueView is Checkable) {
                    ClickUtil.setLastClickTime(continueView, currentTimeMillis)
                    continueOrder()
                    dismiss()
                }
            }
        }
    }
}
