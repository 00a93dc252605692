/*
 * Shows the gifts of a cart promotion as a list with a checkbox, a stock label, an image, a title,
 * a specification and a price for each row. Selection is stored in each product's own selected
 * flag, so the same objects that were passed in carry the user's choice. CheckedChangeListener
 * applies the rules when a checkbox changes: gifts cannot be taken, the gift is sold out or
 * invalid, or the "ANY" limit is exceeded. Any rejected change is undone, and the registered
 * OnSelectionChangeListener is told about the ones that were checked against those rules. The row,
 * image and check-area click handlers each use an 800 ms repeat-click window.
 */
package com.qihoo.mall.trolley.dialog.gift

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.app.thirdparty.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.lastClickTime
import com.qihoo.mall.data.product.SimpleProductD
import com.qihoo.mall.uikit.widget.image.RoundedImageView

/**
 * The adapter shares the caller's product list and never copies it, so GiftDialog reads the
 * selection back through selectedProducts. The flags canTakeGift, giftSelectType and allowNum are
 * fixed at construction time.
 */
class GiftAdapter(
    private val context: Context,
    private val products: List<SimpleProductD>,
    private val canTakeGift: Boolean,
    private val giftSelectType: String,
    private var allowNum: Int
) : RecyclerView.Adapter<GiftAdapter.GiftViewHolder>() {

    fun setListener(listener: OnSelectionChangeListener) {
        this.listener = listener
    }

    private var listener: OnSelectionChangeListener? = null

    fun getListener(): OnSelectionChangeListener? {
        return listener
    }

    private fun getProduct(position: Int): SimpleProductD? {
        return products.getOrNull(position)
    }

    /**
     * A product counts as selectable unless its status is exactly "soldout" or "invalid". A null
     * or unknown status is selectable.
     */
    private fun isSelectable(product: SimpleProductD): Boolean {
        return !("soldout" == product.status
                || "invalid" == product.status)
    }

    /**
     * This list is rebuilt by filtering on every access, so it always reflects the current flags,
     * including one set a moment earlier in CheckedChangeListener.
     */
    val selectedProducts: List<SimpleProductD>
        get() {
            return products.filter { it.selected }
        }

    /**
     * This is also true for an empty product list, which lets the dialog simply close when there
     * is nothing to pick.
     */
    val hasNoSelectable: Boolean
        get() = products.filter { isSelectable(it) }.isEmpty()

    interface OnSelectionChangeListener {
        fun onSelectionChanged()
    }

    /**
     * The row is inflated with attachToRoot false because the RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): GiftViewHolder {
        return LayoutInflater.from(context)
            .inflate(
                R.layout.trolley_gift_dialog_item,
                viewGroup,
                false
            ).let { GiftViewHolder(it) }
    }

    override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
        getProduct(position)?.also { product ->
            when {
                // A non-empty stockMessage takes precedence over status, so a sold-out item with a
                // message shows the message rather than "无货".
                !product.stockMessage.isNullOrEmpty() -> {
                    holder.stockInfo.visibility = View.VISIBLE
                    holder.stockInfo.text = product.stockMessage
                }
                !product.status.isNullOrEmpty() -> {
                    when (product.status) {
                        "invalid" -> {
                            holder.stockInfo.visibility = View.VISIBLE
                            holder.stockInfo.text = "失效"
                        }
                        "soldout" -> {
                            holder.stockInfo.visibility = View.VISIBLE
                            holder.stockInfo.text = "无货"
                        }
                        else -> {
                            holder.stockInfo.visibility = View.GONE
                        }
                    }
                }
                else -> {
                    // The label is hidden explicitly, because a recycled holder may still show the
                    // label from a previous product.
                    holder.stockInfo.visibility = View.GONE
                }
            }

            // Fresh listeners are built on every bind so that each one holds the product now in
            // this row. The 800 is the repeat-click window in milliseconds.
            holder.view.setOnClickListener(ProductClickListener(holder.view, 800, product))
            holder.image.setOnClickListener(ImageClickListener(holder.image, 800))
            holder.checkArea.setOnClickListener(CheckAreaClickListener(holder.checkArea, 800))
            // The old listener is removed before the box is synced to product.selected. Otherwise,
            // setting isChecked on a recycled row would fire the previous product's listener and
            // change its selection.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.isChecked = product.selected
            holder.checkBox.setOnCheckedChangeListener(CheckedChangeListener(product, this, holder))

            Glide.with(context)
                .load(product.image)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                .placeholder(R.drawable.default_loading_product_image)
                .error(R.drawable.default_loading_product_image_error)
                .transform(
                    RoundedCornersTransformation(
                        context.resources.getDimensionPixelSize(
                            R.dimen.spacing_4
                        )
                    )
                )
                .dontAnimate()
                .into(holder.image)
            // The quantity is always shown as "x 1", which matches the "1" that GiftDialog submits
            // for each chosen gift.
            holder.count.text = String.format("x %s", 1.toString())
            holder.title.text = product.title
            val price = PriceFormatter.formatString(product.price)
            holder.price.text =
                context.getString(R.string.price, price)
            // The specification line is hidden when getSpecification() returns an empty string,
            // and shown with that text otherwise.
            if (product.getSpecification().isEmpty()) {
                holder.type.visibility = View.GONE
            } else {
                holder.type.visibility = View.VISIBLE
                holder.type.text = product.getSpecification()
            }
        }
    }

    override fun getItemCount(): Int {
        return products.size
    }

    class GiftViewHolder(val view: View) :
        RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox =
            view.findViewById<CheckBox>(R.id.trolleyGoodsCheckBox)!!
        val checkArea: FrameLayout =
            view.findViewById<FrameLayout>(R.id.trolleyGoodsCheckArea)!!
        val stockInfo: TextView =
            view.findViewById<TextView>(R.id.trolleyGoodsStockInfo)!!
        val image: RoundedImageView =
            view.findViewById<RoundedImageView>(R.id.trolleyGoodsImage)!!
        val title: TextView = view.findViewById<TextView>(R.id.trolleyGoodsTitle)!!
        val type: TextView = view.findViewById<TextView>(R.id.trolleyGoodsType)!!
        val count: TextView = view.findViewById<TextView>(R.id.trolleyGoodsCount)!!
        val price: TextView = view.findViewById<TextView>(R.id.trolleyGoodsPrice)!!

    }

    /**
     * Each handler keeps the time of the last accepted click on the view itself (lastClickTime). A
     * click is accepted only when more than delay ms have passed since then.
     */
    class ProductClickListener(
        private val view: View,
        private val delay: Long,
        private val product: SimpleProductD
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignore repeated clicks within the delay, except on checkable views
            if (currentTimeMillis - view.lastClickTime > delay || view is Checkable) {
                view.lastClickTime = currentTimeMillis
                // Opens the product page, passing the product id as the "id" extra and using the
                // application context.
                ARouter.getInstance().build("/product/product")
                    .withString("id", product.id)
                    .navigation(AppContext2.context)
            }
        }
    }

    class ImageClickListener(private val view: View, private val delay: Long) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - view.lastClickTime > delay || view is Checkable) {
                view.lastClickTime = currentTimeMillis
            }
        }
    }

    class CheckAreaClickListener(private val view: View, private val delay: Long) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - view.lastClickTime > delay || view is Checkable) {
                view.lastClickTime = currentTimeMillis
            }
        }
    }

    /**
     * Enforces the selection rules whenever a checkbox changes. Resetting
     * holder.checkBox.isChecked to false changes the box's state, so this method runs again with
     * isChecked false.
     */
    internal class CheckedChangeListener(
        private val product: SimpleProductD,
        private val adapter: GiftAdapter,
        private val holder: GiftViewHolder
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // When gifts cannot be taken, every change is undone with a toast, and the listener is
            // not notified.
            if (!adapter.canTakeGift) {
                toastShort("未满足条件，不可领取赠品")
                product.selected = false
                holder.checkBox.isChecked = false
            } else {
                // The flag is written before the checks, so selectedProducts already includes this
                // item when the limit is compared.
                product.selected = isChecked
                if ("soldout" == product.status || "invalid" == product.status) {
                    toastShort(
                        "该赠品已抢光，请选择其他赠品"
                    )
                    product.selected = false
                    holder.checkBox.isChecked = false
                } else {
                    // Example: with allowNum 2 and two gifts already selected, checking a third
                    // makes the size 3, which is more than 2, so the third is unchecked again. The
                    // limit applies only to "ANY", compared case-insensitively.
                    if ("ANY".equals(adapter.giftSelectType, true) && adapter.selectedProducts.size > adapter.allowNum) {
                        toastShort("最多可选${adapter.allowNum}件商品")
                        product.selected = false
                        holder.checkBox.isChecked = false
                    }
                }
                // The listener is notified on every path once gifts can be taken, including after
                // a reverted check, so the dialog's count is refreshed.
                adapter.getListener()?.onSelectionChanged()
            }
        }

    }
}
