/*
 * Shows the promotions available for one cart product as a single-choice list and sends the chosen
 * one to the cart-edit endpoint. initViews wraps the shared promotionItems list in a
 * PromotionAdapter and registers this dialog as its listener. Each selection callback rewrites the
 * selected flags on those same items, and the confirm button reads them back through
 * getSelectedItems. A changed choice is posted by changePromotion; on success the new cart result
 * goes out on EventBus and the dialog closes.
 */
package com.qihoo.mall.trolley.dialog.promotion

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.toast.toastResId
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.setSingleClickListener
import com.qihoo.mall.common.dialog.BaseSelectionDialog
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.trolley.PromotionSimpleItem
import com.qihoo.mall.data.trolley.TrolleyResult
import com.qihoo.mall.trolley.TrolleyUrls
import com.qihoo.mall.trolley.result.TrolleyResultItem
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 修改promotion弹出层
 *
 */

class ChangePromotionDialog(
    context: Context,
    private val promotionItems: List<PromotionSimpleItem>,
    private val productId: String,
    private var count: String,
    private val originPromotionId: String?
) :
    BaseSelectionDialog(context), View.OnClickListener,
    PromotionAdapter.OnPromotionSelectListener {

    override fun getTitleResId() = R.string.trolley_change_promotion

    override fun getContentLayoutId() = R.layout.trolley_promotion_dialog

    override fun showConfirmButton() = false

    private lateinit var promotionAdapter: PromotionAdapter

    /**
     * Clears every flag, then sets only items whose promotionId matches the tapped one; with
     * selected false the list ends up with nothing selected.
     */
    override fun onPromotionSelected(itemSelect: PromotionSimpleItem, selected: Boolean) {
        for (item in promotionItems) {
            item.selected = false
            if (item.promotionId == itemSelect.promotionId && selected) {
                item.selected = true
            }
        }
        // The flags change outside the adapter, so the whole list is rebound to redraw every
        // checkbox.
        promotionAdapter.notifyDataSetChanged()
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tvSure).setSingleClickListener(this)
        // promotionAdapter is lateinit, so onPromotionSelected and onClick depend on initViews
        // having run first.
        promotionAdapter = PromotionAdapter(context, promotionItems)
        promotionAdapter.setOnPromotionSelectListener(this)
        findViewById<RecyclerView>(R.id.promotionList).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = promotionAdapter
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvSure -> {
                var message: String
                val selectedPromotions = promotionAdapter.getSelectedItems()
                val selectedCount = selectedPromotions.size
                // Zero selections and more than one selection both end in a toast; only exactly
                // one selection reaches the request path.
                if (selectedPromotions.isEmpty()) {
                    message = "您还没有选择促销"
                } else if (selectedCount == 1) {
                    val item = selectedPromotions[0]
                    // Choosing the promotion the product already has closes the dialog without a
                    // network call.
                    if (originPromotionId == item.promotionId) {
                        dismiss()
                        return
                    }
                    changePromotion(originPromotionId, item.promotionId)
                    return
                } else {
                    message = "只能选一种促销"
                }
                toastShort(message)
            }
        }
    }

    /**
     * 修改促销
     */
    private fun changePromotion(promotionId: String?, toPromotionId: String?) {
        // With org.json, putting a null value removes the key, so a null originPromotionId leaves
        // promotionId out of the payload.
        val item = JSONObject()
        item.put("num", count)
        item.put("action", "1")
        item.put("promotionId", promotionId)
        item.put("toPromotionId", toPromotionId)
        // The edit is sent in headers. The items header is the product entry keyed by productId,
        // e.g. {"p1":{"num":"2","action":"1","promotionId":"a","toPromotionId":"b"}}.
        SimpleRequest.Builder(context, TrolleyResult::class.java, null)
            .setUrl(TrolleyUrls.getEditCart())
            .addHeader("edit", "choose_promotion")
            .addHeader(
                "items",
                JSONObject()
                .put(productId, item).toString()
            )
            .setLoadingEnabled(true)
            .setCallback(object : ResponseCallback<TrolleyResult> {
                override fun onSuccess(response: SimpleResult<TrolleyResult>) {
                    // Subscribers receive the cart returned by the server wrapped in a
                    // TrolleyResultItem; the dialog closes only after that post.
                    EventBus.getDefault().post(TrolleyResultItem(response.data))
                    dismiss()
                }

                override fun onError(error: HttpError) {
                    // On failure the dialog stays open with the current selection, so the user can
                    // confirm again.
                    toastResId(R.string.network_error)
                }
            }).buildPost()
    }
}
