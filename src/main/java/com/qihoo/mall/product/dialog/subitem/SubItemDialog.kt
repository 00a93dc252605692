/*
 * Lets the user pick the product's specifications and a count, then either only reports the chosen
 * item or sends it to the cart or to buy-now, depending on mode. Tapping a specification updates
 * the shared SpecificationSelector, reloads SpecificationAdapter from it and reports the item id.
 * That id is found by matching the selected specification of each spu against the product's
 * specificationKeys. The count stepper keeps count, which the cart request and the buy-now order
 * both send. initViews must run first, because it creates specAdapter, which onSelected reloads.
 */
package com.qihoo.mall.product.dialog.subitem

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.mall.common.dialog.BaseSelectionDialog
import com.qihoo.mall.common.event.ReloadEvent
import com.qihoo.mall.common.j.ActionChain
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.product.Product
import com.qihoo.mall.data.product.ProductForOrder
import com.qihoo.mall.ordermanager.OrderManager
import com.qihoo.mall.product.ProductActivity
import com.qihoo.mall.product.ProductUrls
import com.qihoo.mall.product.R
import com.qihoo.mall.product.SpecificationSelector
import org.greenrobot.eventbus.EventBus

/**
 * The product's specifications to choose from, with a count. Mode 0 only chooses; mode 1 puts the
 * chosen item into the cart; mode 2 buys it at once. A chosen specification is handed back as the
 * id of the item it makes (onSelected); an item put into the cart as its id (setAddCartAnimCallback).
 */
class SubItemDialog(
    private val activity: ProductActivity,
    private val mode: Int,
    private val selector: SpecificationSelector,
    private val product: Product?
) : BaseSelectionDialog(activity), SpecificationAdapter.SpecSelectListener {

    /**
     * Set through onSelected(callback) and called with the item id after every specification tap;
     * while it is null, taps are not reported.
     */
    private var selectedCallback: ((String) -> Unit)? = null
    /**
     * Called only after the add-to-cart request succeeds, with the same id that was sent.
     */
    private var addCartCallback: ((String) -> Unit)? = null
    private lateinit var specAdapter: SpecificationAdapter
    /**
     * Quantity sent as "num" and in ProductForOrder; setCount keeps it at least 1 and at most the
     * product's limit.
     */
    private var count = 1

    /**
     * Returns this so it can be chained with setAddCartAnimCallback.
     */
    fun onSelected(callback: (String) -> Unit): SubItemDialog {
        selectedCallback = callback
        return this
    }

    fun setAddCartAnimCallback(callback: (String) -> Unit): SubItemDialog {
        addCartCallback = callback
        return this
    }

    override fun getContentLayoutId(): Int = R.layout.product_sub_item_dialog

    /**
     * Any mode other than 1 or 2 gets the choose-specification title; confirming in that mode only
     * dismisses.
     */
    override fun getTitleResId(): Int = when (mode) {
        1 -> R.string.product_add_to_cart
        2 -> R.string.product_buy_now
        else -> R.string.product_choose_spec
    }

    override fun initViews() {
        // With no product, the image and price keep whatever the layout shows.
        product?.let {
            // firstOrNull passes null when the product has no images.
            Glide.with(context).load(it.info.images.firstOrNull())
                .placeholder(R.drawable.default_loading_product_image)
                .into(findViewById<ImageView>(R.id.subItemImage))
            findViewById<TextView>(R.id.subItemPrice).text =
                context.getString(R.string.price, PriceFormatter.formatString(it.info.price))
        }
        specAdapter = SpecificationAdapter(context, selector, this)
        findViewById<RecyclerView>(R.id.subItemSpecs).run {
            layoutManager = LinearLayoutManager(context)
            adapter = specAdapter
        }
        specAdapter.reload()
        findViewById<View>(R.id.subItemMinus).setOnClickListener { setCount(count - 1) }
        findViewById<View>(R.id.subItemPlus).setOnClickListener { setCount(count + 1) }
        // Shows the starting quantity; going through setCount also applies the limit.
        setCount(1)
        showSelectedNames()
    }

    private fun setCount(value: Int) {
        val limit = product?.info?.limit ?: 0
        // Floor first, then the cap: with limit 3, 5 becomes 3 and 0 becomes 1; a limit of 0 or a
        // missing one means no cap.
        count = value.coerceAtLeast(1).let { if (limit > 0) it.coerceAtMost(limit) else it }
        findViewById<TextView>(R.id.subItemCount).text = count.toString()
    }

    private fun showSelectedNames() {
        findViewById<TextView>(R.id.subItemSelected).text =
            context.getString(R.string.product_spec_selected, selector.getSelectedNames())
    }

    /** The id of the item the chosen specifications make, or the product's own. */
    private fun selectedItemId(): String? {
        // Maps each spu id to the id of its selected specification.
        val chosen = HashMap<String, String>()
        selector.getSpus()?.forEach { spu ->
            selector.getSpecificationItems(spu).firstOrNull { it.getStatus() == "selected" }?.let {
                chosen[spu.id] = it.specification.id
            }
        }
        // Matching compares maps by content, so {color→red, size→L} finds the key whose value is
        // that same pair. With no match, the product's own id is used; the result is null only
        // when product is null.
        return product?.info?.specificationKeys?.entries?.firstOrNull { it.value == chosen }?.key ?: product?.id
    }

    /**
     * The steps run in this order: the selector is updated and refreshed before the adapter
     * re-reads it, and the names and id are read from the refreshed state.
     */
    override fun onSelected(specItem: SpecificationSelector.SpecificationItem) {
        selector.setSelectedId(specItem.specification.id)
        selector.refresh()
        specAdapter.reload()
        showSelectedNames()
        // This fires even without a full match, in which case it carries the product's id.
        selectedItemId()?.let { selectedCallback?.invoke(it) }
    }

    override fun onConfirmClicked() {
        // With no id, the dialog stays open and nothing is sent.
        val id = selectedItemId() ?: return
        when (mode) {
            1 -> ActionChain.execute(activity, { addToCart(id) })
            2 -> ActionChain.execute(activity, { buyNow(id) })
        }
        // Dismisses right after handing the action to ActionChain; the request reports its result
        // through its own callbacks.
        dismiss()
    }

    private fun addToCart(id: String) {
        // A POST that sends the item id and count as headers; the response body is not read, hence
        // Any.
        SimpleRequest.Builder(activity, Any::class.java)
            .setUrl(ProductUrls.getAddToCartUrl())
            .addHeader("itemId", id)
            .addHeader("num", count.toString())
            .setLoadingEnabled(true)
            .setCallback(object : ResponseCallback<Any> {
                override fun onSuccess(result: SimpleResult<Any>) {
                    context.getString(R.string.product_added_to_cart).toastShort()
                    addCartCallback?.invoke(id)
                    // After the toast and the callback, a ReloadEvent goes out on the default
                    // EventBus to its subscribers.
                    EventBus.getDefault().post(ReloadEvent())
                }

                override fun onError(error: HttpError) {
                    (error.message ?: context.getString(R.string.product_network_error)).toastShort()
                }
            })
            .buildPost()
    }

    /** The order is checked by OrderManager; the page takes its answer (ex: the page's tag). */
    private fun buyNow(id: String) {
        OrderManager.checkCartForOrder(activity, ProductForOrder(id, count, ""), activity.requestTag)
    }
}
