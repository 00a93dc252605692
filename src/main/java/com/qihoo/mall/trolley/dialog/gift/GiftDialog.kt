/*
 * A dialog that lists a cart promotion's gifts and lets the user pick which of them to add to the
 * cart. initViews first copies the rule, the canTakeGift flag and the gift list out of the
 * Promotion, then builds a GiftAdapter from those values. The dialog registers itself as the
 * adapter's selection listener to keep the "已选N件" count current. The confirm button checks the
 * selection again and posts it to the cart-edit endpoint. On success it broadcasts the new cart
 * through EventBus and closes the dialog.
 */
package com.qihoo.mall.trolley.dialog.gift

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.dpToPx
import com.qihoo.frame.utils.util.setSingleClickListener
import com.qihoo.mall.common.dialog.BaseSelectionDialog
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.product.SimpleProductD
import com.qihoo.mall.data.trolley.CurRuleItem
import com.qihoo.mall.data.trolley.Promotion
import com.qihoo.mall.data.trolley.TrolleyResult
import com.qihoo.mall.trolley.TrolleyUrls
import com.qihoo.mall.trolley.result.TrolleyResultItem
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class GiftDialog(context: Context, private val promotion: Promotion) :
    BaseSelectionDialog(context), View.OnClickListener, GiftAdapter.OnSelectionChangeListener {

    /**
     * These fields stay at their defaults until loadRuleInfo runs, which is why initViews calls it
     * before creating the adapter.
     */
    private var curRuleItem: CurRuleItem? = null
    private var giftSelectType: String = ""
    private var giftAllowNum: Int = 0
    private var canTakeGift: Boolean = false
    private var giftItems: List<SimpleProductD>? = null
    private var adapter: GiftAdapter? = null

    override fun getContentLayoutId() = R.layout.trolley_gift_dialog

    /**
     * The title depends on whether the gifts can be taken or only viewed.
     */
    override fun getTitleResId() =
        if (promotion.canTakeGift) R.string.trolley_take_gift_title
        else R.string.trolley_look_gift_title

    /**
     * The base confirm button is hidden because tvSure serves as the confirm action.
     */
    override fun showConfirmButton() = false

    override fun initViews() {
        findViewById<TextView>(R.id.tvSure).setSingleClickListener(this)
        loadRuleInfo()
        giftItems?.let {
            adapter = GiftAdapter(context, it, canTakeGift, giftSelectType, giftAllowNum)
            adapter?.setListener(this)
            findViewById<RecyclerView>(R.id.giftList).apply {
                val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                layoutManager = linearLayoutManager
                addItemDecoration(
                    DividerItemDecoration(
                        context,
                        RecyclerView.VERTICAL,
                        0,
                        dpToPx(15)
                    )
                )
                // The label qualifies the name, because inside apply a bare adapter would refer to
                // the RecyclerView's own property.
                adapter = this@GiftDialog.adapter
            }

            (this@GiftDialog.adapter?.selectedProducts?.size ?: 0).let { selectSize ->
                findViewById<TextView>(R.id.tvCount).text =
                    "已选${selectSize}件"
            }
        }
    }

    private fun loadRuleInfo() {
        curRuleItem = promotion.curRuleItem
        curRuleItem?.let { item ->
            giftSelectType = item.giftSelectType

            if ("ANY".equals(giftSelectType, true)) {
                // A missing giftAllowNum becomes 0. For rule types other than "ANY", giftAllowNum
                // stays 0 and is never checked.
                giftAllowNum = item.giftAllowNum ?: 0

            }
        }
        canTakeGift = promotion.canTakeGift
        giftItems = promotion.fullGiftItems
    }

    override fun onSelectionChanged() {
        (adapter?.selectedProducts?.size ?: 0).let { selectSize ->
            findViewById<TextView>(R.id.tvCount).text =
                "已选${selectSize}件"
        }


    }

    override fun onClick(v: View) {
        if (v.id == R.id.tvSure) {

            // When the gifts can only be viewed, confirming just closes the dialog and sends no
            // request.
            if (!promotion.canTakeGift) {
                dismiss()
                return
            }

            adapter?.let {
                // If every gift is sold out or invalid, or the list is empty, the dialog closes
                // without sending anything.
                if (it.hasNoSelectable) {
                    dismiss()
                    return
                }
                val selectedProducts = it.selectedProducts
                // The limit is checked again here because a selection that was already over the
                // limit when the dialog opened was never checked by the adapter.
                if ("ANY".equals(
                        giftSelectType,
                        true
                    ) && selectedProducts.size > giftAllowNum
                ) {
                    toastShort("最多可选${giftAllowNum}件商品")
                    return
                }

                // The gifts are built as a map from product id to the quantity "1", for example
                // {"p1":"1","p2":"1"}. An empty selection gives an empty object.
                val gifts = JSONObject()
                selectedProducts.forEach { product ->
                    gifts.put(product.id, "1")
                }

                submitGiftSelection(promotion.promotionId, gifts)
            }
        }

    }

    /**
     * The request is a POST with headers edit=choose_full_gifts and fullGiftInfo={promotionId:
     * gifts}. When no gift is chosen, the value becomes "", which the success toast reports as
     * removing the gifts.
     */
    private fun submitGiftSelection(promotionId: String, gifts: JSONObject) {
        SimpleRequest.Builder(context, TrolleyResult::class.java)
            .setUrl(TrolleyUrls.editCart)
            .addHeader("edit", "choose_full_gifts")
            .addHeader(
                "fullGiftInfo",
                JSONObject().put(
                    promotionId,
                    if (gifts.length() > 0) gifts else ""
                ).toString()
            )
            .setLoadingEnabled(true)
            .setCallback(object : ResponseCallback<TrolleyResult> {
                override fun onError(error: HttpError) {
                    val msg =
                        if (error.errorCode <= 0 || error.message.isNullOrBlank()) context.resources.getString(
                            R.string.network_error
                        )
                        else error.message
                    msg?.let { toastShort(it) }
                }

                override fun onSuccess(response: SimpleResult<TrolleyResult>) {
                    toastShort(if (gifts.length() > 0) "赠品已成功加入购物车" else "您已删除赠品")
                    // The updated cart result is broadcast before the dialog is dismissed, so
                    // subscribers can refresh the cart.
                    EventBus.getDefault().post(TrolleyResultItem(response.data))
                    dismiss()
                }
            })
            .buildPost()
    }
}
