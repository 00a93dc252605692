/*
 * Shows the products of an exchange dialog in a paged list where each row can be ticked. The
 * adapter extends LoadMoreAdapter. Binding copies each SimpleProductJ's status, selectability and
 * prices into recycled rows. A tap on the row opens the product page through ARouter, and a tap on
 * the check area flips `product.selected` on the product object itself. Selection therefore lives
 * on the items, which lets getSelectedProducts read it back from getItems(). Both click listeners
 * ignore repeat taps for 800 ms, using ClickUtil's last-click time for each view.
 */
package com.qihoo.mall.trolley.dialog.exchange

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.app.thirdparty.glide.GrayscaleTransformation
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.mall.common.ui.list.LoadMoreAdapter
import com.qihoo.mall.data.product.SimpleProductJ
import com.qihoo.mall.trolley.R
import com.qihoo.mall.uikit.widget.image.RoundedImageView

class SelectableProductAdapter(context: Context) : LoadMoreAdapter<SimpleProductJ>(context) {
    /**
     * Kept for inflating rows, loading images and, through ProductClickListener, for ARouter
     * navigation.
     */
    private val context = context
    /**
     * Only setSelectionListener can assign this, because the setter is private. It is called only
     * after a successful toggle in SelectToggleListener.
     */
    var selectionListener: SelectionListener? = null
        private set

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.trolley_exchange_dialog_item, parent, false)
        return ProductViewHolder(view)
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ProductViewHolder -> getItem(position)?.let { product ->
                if (!product.utilMessage.isNullOrBlank()) {
                    // This writes into the product itself, so a non-blank utilMessage replaces
                    // stockMessage for good, on every later bind as well.
                    product.stockMessage = product.utilMessage
                }
                // A non-empty stockMessage is shown as it is. Otherwise the label comes from
                // status, and it must be hidden explicitly for other statuses because a recycled
                // row may still show an older label.
                if (product.stockMessage.isNullOrEmpty()) {
                    when (product.status) {
                        "invalid" -> {
                            holder.stockInfoView.visibility = View.VISIBLE
                            holder.stockInfoView.text = "失效"
                        }
                        "soldout" -> {
                            holder.stockInfoView.visibility = View.VISIBLE
                            holder.stockInfoView.text = "无货"
                        }
                        else -> {
                            holder.stockInfoView.visibility = View.GONE
                        }
                    }
                } else {
                    holder.stockInfoView.visibility = View.VISIBLE
                    holder.stockInfoView.text = product.stockMessage
                }
                // This depends only on status, not on the message. For example, status "soldout"
                // with a custom stockMessage shows that message but still hides the checkbox.
                val hasStock = product.status != "soldout" && product.status != "invalid"
                if (!hasStock) {
                    holder.checkBox.visibility = View.GONE
                    holder.statusView.visibility = View.VISIBLE
                } else {
                    holder.checkBox.visibility = View.VISIBLE
                    holder.statusView.visibility = View.GONE
                }
                // Reset from the model on every bind, since the holder may carry a previous item's
                // check state.
                holder.checkBox.isChecked = product.selected
                // A new listener is created on each bind so the captured product always matches
                // the row's current item.
                holder.root.setOnClickListener(ProductClickListener(holder.root, 800, product, this, holder))
                // The soldOut flag is fixed at bind time. A status change needs a rebind to take
                // effect.
                holder.checkArea.setOnClickListener(SelectToggleListener(holder.checkArea, 800, product, !hasStock, this, holder))
                // A null selectable counts as not selectable, so its image is grayscaled.
                when (product.selectable == true){
                    true  -> Glide.with(context).load(product.image)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .placeholder(R.drawable.default_loading_product_image)
                            .error(R.drawable.default_loading_product_image_error)
                    else  -> Glide.with(context).load(product.image)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .placeholder(R.drawable.default_loading_product_image)
                            .error(R.drawable.default_loading_product_image_error)
                            .transform(GrayscaleTransformation())
                }.into(holder.image)

                // 基本信息
                holder.countView.text = String.format("x %s", "1")
                // A null selectable disables the title, in line with the grayscale image.
                holder.titleView.isEnabled = product.selectable ?: false
                holder.titleView.text = product.title
                holder.exchangePriceView.isEnabled = product.selectable ?: false
                holder.exchangePriceView.text = context.getString(R.string.price, PriceFormatter.formatString(product.exchangePrice))
                holder.priceView.text = context.getString(R.string.price, PriceFormatter.formatString(product.price))
                // This is an assignment, not an OR. It replaces every existing paint flag with
                // strike-through plus anti-alias only.
                holder.priceView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

                // specification is used as a non-null string here.
                if (product.specification.isEmpty()) {
                    holder.typeView.visibility = View.GONE
                } else {
                    holder.typeView.visibility = View.VISIBLE
                    holder.typeView.text = product.specification
                }
            }
        }
    }

    /**
     * Wraps a plain lambda in the SelectionListener interface.
     */
    fun setSelectionListener(listener: () -> Unit) {
        selectionListener = SelectionListenerAdapter(listener)
    }

    /**
     * Covers every item currently held by the adapter, including pages loaded earlier.
     */
    fun getSelectedProducts(): List<SimpleProductJ> {
        return getItems().filter { it.selected == true }
    }

    /**
     * Each lookup uses !!, so the row layout must contain all ten ids or building the holder
     * throws.
     */
    class ProductViewHolder(val root: View) : RecyclerView.ViewHolder(root) {
        val checkBox: CheckBox = root.findViewById<CheckBox>(R.id.trolleyGoodsCheckBox)!!
        val checkArea: FrameLayout = root.findViewById<FrameLayout>(R.id.trolleyGoodsCheckArea)!!
        val statusView: TextView = root.findViewById<TextView>(R.id.trolleyGoodsStatus)!!
        val stockInfoView: TextView = root.findViewById<TextView>(R.id.trolleyGoodsStockInfo)!!
        val image: RoundedImageView = root.findViewById<RoundedImageView>(R.id.trolleyGoodsImage)!!

        val titleView: TextView = root.findViewById<TextView>(R.id.trolleyGoodsTitle)!!
        val typeView: TextView = root.findViewById<TextView>(R.id.trolleyGoodsType)!!
        val countView: TextView = root.findViewById<TextView>(R.id.trolleyGoodsCount)!!
        val exchangePriceView: TextView = root.findViewById<TextView>(R.id.trolleyGoodsExchangePrice)!!
        val priceView: TextView = root.findViewById<TextView>(R.id.trolleyGoodsPrice)!!
    }

    interface SelectionListener {
        fun onSelectionChanged()
    }

    private class SelectionListenerAdapter(
        private val listener: () -> Unit
    ) : SelectionListener {
        override fun onSelectionChanged() {
            listener.invoke()
        }
    }

    private class ProductClickListener(
            private val target: View,
            private val clickInterval: Long,
            private val product: SimpleProductJ,
            private val adapter: SelectableProductAdapter,
            private val holder: RecyclerView.ViewHolder
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val time = System.currentTimeMillis()
            // Throttle: a tap passes only if more than clickInterval ms have passed since the last
            // accepted tap on this view, or if the view is Checkable. For example, taps at 1000
            // and 1500 ms give 500 ≤ 800, so the second tap is dropped.
            if (time - ClickUtil.getLastClickTime(target) > clickInterval || target is Checkable) {
                ClickUtil.setLastClickTime(target, time)
                val id = product.id
                // Passes the product id as the "id" extra, starting from the adapter's context.
                ARouter.getInstance().build("/product/product")
                        .withString("id", id)
                        .navigation(adapter.context)
            }
        }
    }

    private class SelectToggleListener(
            private val target: View,
            private val clickInterval: Long,
            private val product: SimpleProductJ,
            private val soldOut: Boolean,
            private val adapter: SelectableProductAdapter,
            private val holder: RecyclerView.ViewHolder
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val time = System.currentTimeMillis()
            if (time - ClickUtil.getLastClickTime(target) > clickInterval || target is Checkable) {
                ClickUtil.setLastClickTime(target, time)
                (target as FrameLayout)
                // Smart-casts the holder for the view fields below. Any other holder type would
                // throw here.
                holder as ProductViewHolder
                // Order matters: non-selectable is checked first. An item that is both
                // unselectable and sold out therefore shows product.toast (if any), not the
                // sold-out text.
                when {
                    product.selectable != true -> {
                        // 不支持兑换
                        product.toast?.let { it.toastShort() }
                        // Forces the item out of the selection, even if it was selected before,
                        // without telling the listener.
                        product.selected = false
                        holder.checkBox.isChecked = false
                    }
                    soldOut -> {
                        // 已抢光
                        "该商品已抢完，请选择其他商品".toastShort()
                        product.selected = false
                        holder.checkBox.isChecked = false
                    }
                    else -> {
                        // This is the only branch that changes selection in a way observers see,
                        // so it is the only one that calls the listener.
                        product.selected = !product.selected

                        holder.checkBox.isChecked = product.selected
                        adapter.selectionListener?.onSelectionChanged()
                    }
                }
            }
        }
    }
}
