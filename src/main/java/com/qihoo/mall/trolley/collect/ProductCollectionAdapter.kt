/*
 * Binds a load-more list of SimpleProductD items into rows that show a rounded image, title,
 * specification, formatted price and a stock label. Taps on a row and on its add-to-trolley button
 * are reported to one registered OnItemClickListener. Each bind installs new click listeners that
 * capture that row's product and position. Each listener drops repeat taps that come within 800
 * ms, using the last click time kept per view through ClickUtil. ViewHolder looks up its child
 * views once and widens the add button's touch area.
 */
package com.qihoo.mall.trolley.collect

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.thirdparty.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.mall.common.ui.list.LoadMoreAdapter
import com.qihoo.mall.data.product.SimpleProductD
import com.qihoo.mall.trolley.R
import com.qihoo.mall.uikit.widget.touch.OffsetTouchTarget
import com.qihoo.mall.uikit.widget.touch.TouchDelegateGroup

class ProductCollectionAdapter(private val mContext: Context) : LoadMoreAdapter<SimpleProductD>(mContext) {
    /**
     * Set through setOnItemClickListener; both methods receive the bound product and the adapter
     * position from the time of the bind.
     */
    interface OnItemClickListener {
        fun onItemClick(item: SimpleProductD?, position: Int)

        fun onAddTrolleyClick(item: SimpleProductD?, position: Int)
    }

    /**
     * Null until setOnItemClickListener is called; taps before that are still throttled but reach
     * no one.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override fun createItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(
            R.layout.trolley_order_collections_item,
            viewGroup, false
        )
        return ViewHolder(itemView)
    }

    /**
     * Rows whose holder is not this ViewHolder, or whose item is null, are left untouched, so a
     * recycled view keeps its earlier content and listeners.
     */
    override fun bindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is ViewHolder) {
            val productD = getItem(position)
            productD?.let { product ->
                val requestBuilder =
                    Glide.with(mContext)
                        .load(product.image)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(R.drawable.default_loading_product_image)
                        .error(R.drawable.default_loading_product_image_error)
                        .transform(
                            RoundedCornersTransformation(
                                mContext.resources.getDimensionPixelSize(R.dimen.spacing_4)
                            )
                        )
                        .dontAnimate()
                requestBuilder.into(viewHolder.getImageView())

                viewHolder.getTitleView().text = product.title
                viewHolder.getDescView().text = product.getSpecification()
                viewHolder.getPriceView().text = mContext.getString(
                    R.string.price,
                    PriceFormatter.formatString(product.price)
                )
                // A non-empty stockMessage always wins; only when it is null or empty does status
                // pick the label, with soldout and invalid each showing a fixed text and any other
                // status hiding the view.
                val stockInfoView = viewHolder.getStockInfoView()
                if (!product.stockMessage.isNullOrEmpty()) {
                    stockInfoView.visibility = View.VISIBLE
                    stockInfoView.text = product.stockMessage
                } else {
                    when (product.status) {
                        "soldout" -> {
                            stockInfoView.text = "无货"
                            stockInfoView.visibility = View.VISIBLE
                        }
                        "invalid" -> {
                            stockInfoView.text = "失效"
                            stockInfoView.visibility = View.VISIBLE
                        }
                        else -> stockInfoView.visibility = View.GONE
                    }
                }

                // New listeners are created on every bind, so a recycled row reports the product
                // bound now, not an earlier one, together with the position passed to this bind.
                val addTrolleyView = viewHolder.getAddTrolleyView()
                addTrolleyView.setOnClickListener(
                    ThrottledAddTrolleyClickListener(
                        addTrolleyView, 800L, this, viewHolder, product, position
                    )
                )
                val itemView = viewHolder.getItemView()
                itemView.setOnClickListener(
                    ThrottledItemClickListener(
                        itemView, 800L, this, viewHolder, product, position
                    )
                )
            }
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    private class ThrottledAddTrolleyClickListener(
        private val targetView: View,
        private val interval: Long,
        private val adapter: ProductCollectionAdapter,
        private val holder: RecyclerView.ViewHolder,
        private val productD: SimpleProductD,
        private val position: Int
    ) :
        View.OnClickListener {
        /**
         * Example: if the last recorded click on this view was at 1000 ms, a tap at 1500 ms gives
         * 500, which is not above 800, so it is ignored. A tap at 1900 ms gives 900, so it goes
         * through and becomes the new last click time. A Checkable view skips the check.
         */
        override fun onClick(view: View) {
            val currentTime = System.currentTimeMillis()
            val lastClickTime: Long = ClickUtil.getLastClickTime(targetView)
            if (currentTime - lastClickTime > interval || targetView is Checkable) {
                ClickUtil.setLastClickTime(targetView, currentTime)

                val addTrolleyView = targetView as ImageView
                adapter.onItemClickListener?.onAddTrolleyClick(productD, position)
            }
        }
    }

    private class ThrottledItemClickListener(
        private val targetView: View,
        private val interval: Long,
        private val adapter: ProductCollectionAdapter,
        private val holder: RecyclerView.ViewHolder,
        private val productD: SimpleProductD,
        private val position: Int
    ) :
        View.OnClickListener {
        /**
         * Same throttle as the add button, but keyed on the whole row view, so row taps and add
         * taps are timed separately.
         */
        override fun onClick(view: View) {
            val currentTime = System.currentTimeMillis()
            val lastClickTime: Long = ClickUtil.getLastClickTime(targetView)
            if (currentTime - lastClickTime > interval || targetView is Checkable) {
                ClickUtil.setLastClickTime(targetView, currentTime)

                adapter.onItemClickListener?.onItemClick(productD, position)
            }
        }
    }

    /**
     * Child views are looked up once per holder; a missing tvStockInfo fails at construction
     * through the non-null assertion, and the other views fail through their casts.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView = itemView.findViewById<View>(R.id.ivImage) as ImageView
        private val titleView: TextView = itemView.findViewById<View>(R.id.tvTitle) as TextView
        private val descView: TextView = itemView.findViewById<View>(R.id.tvDesc) as TextView
        private val priceView: TextView = itemView.findViewById<View>(R.id.tvPrice) as TextView
        private val addTrolleyView: ImageView = itemView.findViewById<View>(R.id.ivAddTrolley) as ImageView
        private val stockInfoView: TextView = itemView.findViewById<TextView>(R.id.tvStockInfo)!!

        init {
            // Enlarges the touch area of the add-to-trolley button
            val delegate = OffsetTouchTarget(
                Rect(
                    DensityUtil2.dpToPx(20),
                    DensityUtil2.dpToPx(20),
                    DensityUtil2.dpToPx(20),
                    DensityUtil2.dpToPx(20)
                ), addTrolleyView
            )
            TouchDelegateGroup.addTo(delegate)
        }

        fun getItemView(): View = itemView
        fun getImageView(): ImageView = imageView
        fun getTitleView(): TextView = titleView
        fun getDescView(): TextView = descView
        fun getPriceView(): TextView = priceView
        fun getAddTrolleyView(): ImageView = addTrolleyView
        fun getStockInfoView(): TextView = stockInfoView
    }
}
