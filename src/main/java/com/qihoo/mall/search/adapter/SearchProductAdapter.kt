/*
 * Shows product search results under a single header row at position 0, so product i sits at
 * adapter position i+1. Only product rows are bound here. The header's title and layout are
 * exposed through headerTitle and headerView once the header is created, for the caller to fill.
 * Taps on a product are debounced per view and passed to the listener.
 */
package com.qihoo.mall.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.mall.data.product.SimpleProductE
import com.qihoo.mall.search.R

/**
 * 全局搜索结果页 商品结果适配器
 */
class SearchProductAdapter(private val mContext: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val products = ArrayList<SimpleProductE>()
    private var itemClickListener: ProductClickListener? = null
    /**
     * Holds the title view of the most recently created header holder, and stays null until one is
     * created.
     */
    var headerTitle: TextView? = null
        private set
    var headerView: View? = null
        private set

    /**
     * Undoes the header offset: position 1 reads products[0]. Position 0 would index -1.
     */
    private fun getProduct(position: Int): SimpleProductE? {
        return products[position - 1]
    }

    fun setOnItemClickListener(onItemClickListener: ProductClickListener) {
        itemClickListener = onItemClickListener
    }

    fun addProducts(list: List<SimpleProductE>?, notifyChanged: Boolean = true) {
        if (!list.isNullOrEmpty()) {
            products.addAll(list)
        }
        if (notifyChanged) {
            notifyDataSetChanged()
        }
    }

    /**
     * Removes only products; the header row stays, so the count drops to 1.
     */
    fun clearProducts(notifyChanged: Boolean) {
        products.clear()
        if (notifyChanged) {
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // 0 is the product type, so the header row is skipped and left to whoever holds
        // headerTitle.
        if (getItemViewType(position) == 0) {
            val viewHolder = holder as ProductViewHolder
            val product = getProduct(position) ?: return
            // The old image is cleared first, so a recycled row whose product has no images shows
            // nothing instead of a stale picture.
            viewHolder.image.setImageDrawable(null)
            val images = product.images
            if (!images.isNullOrEmpty()) {
                Glide.with(mContext)
                    .asBitmap()
                    .load(images.getOrNull(0))
                    .into(viewHolder.image)
            }

            // A flagForGroup of 0 hides the group-buy tag; any other value shows it.
            if (product.flagForGroup == 0) {
                viewHolder.tagView.visibility = View.GONE
            } else {
                viewHolder.tagView.visibility = View.VISIBLE
                viewHolder.tagView.text = "拼团"
            }
            viewHolder.titleView.text = product.title
            viewHolder.priceView.text = mContext.getString(
                R.string.price,
                PriceFormatter.formatString(product.price)
            )
            // Product rows always hide the no-product text.
            viewHolder.noProductView.visibility = View.GONE

            val view = viewHolder.itemLayout
            // The listener is reset on each bind to capture the current product and position.
            view.setOnClickListener {
                val currentClickTime = System.currentTimeMillis()
                // Taps within 800 ms of the last recorded tap on this view are ignored, unless the
                // view is Checkable.
                if (currentClickTime - ClickUtil.getLastClickTime(view) > 800L || view is Checkable) {
                    // 记录上一次点击的时间
                    ClickUtil.setLastClickTime(view, currentClickTime)
                    // The position reported includes the header, so the first product is reported
                    // as 1.
                    itemClickListener?.onItemClick(product, position)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        // getItemViewType only returns 0 or 1, and the `!!` below relies on that.
        when (viewType) {
            0 -> {
                val itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.search_item_result, viewGroup, false)
                viewHolder = ProductViewHolder(itemView)
            }
            1 -> {
                val itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.search_section_no_result_header, viewGroup, false)
                viewHolder = HeaderViewHolder(itemView)
                // Each newly created header holder replaces these references, so they point at the
                // latest header.
                headerView = viewHolder.headerLayout
                headerTitle = viewHolder.titleView
            }
        }
        return viewHolder!!
    }

    /**
     * Only position 0 is the header; every other position is a product.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> TYPE_HEADER // 头
            else -> TYPE_PRODUCT
        }
    }

    override fun getItemCount(): Int {
        // The one extra row is the header, so an empty result list still shows it.
        return products.size + 1
    }

    interface ProductClickListener {
        fun onItemClick(product: SimpleProductE?, position: Int)
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById<View>(R.id.tvTipsNoResult) as TextView
        val headerLayout: RelativeLayout =
            view.findViewById<View>(R.id.noResultHeaderSticky) as RelativeLayout
    }

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: View = view.findViewById<View>(R.id.llItem) as View
        val image: ImageView = view.findViewById<View>(R.id.ivPic) as ImageView
        val tagView: TextView = view.findViewById<View>(R.id.tvTag) as TextView
        val titleView: TextView = view.findViewById<View>(R.id.tvTitle) as TextView
        val priceView: TextView = view.findViewById<View>(R.id.tvPriceSale) as TextView
        val noProductView: TextView = view.findViewById<View>(R.id.tvNoProduct) as TextView
    }

    companion object {
        private const val TYPE_PRODUCT = 0 // 商品类型
        private const val TYPE_HEADER = 1 // 头部类型
    }
}
