/*
 * Shows a flat list of SimpleProductI items and reports debounced row taps to an optional
 * listener. The list belongs to the adapter and is changed only by addProducts and clearProducts.
 * Their changed flag lets callers make several edits and then refresh once. Each bind loads or
 * clears the image, fills in the title and the formatted price, and hides the market price.
 */
package com.qihoo.mall.coupon.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.mall.coupon.R
import com.qihoo.mall.data.product.SimpleProductI

class ProductAdapter(private val context: Context) : RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {
    private val products = ArrayList<SimpleProductI>()

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(product: SimpleProductI, position: Int)
    }

    class ProductViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder; a cast fails at creation if the layout lacks an id
         * or the view has another type.
         */
        val imageView: ImageView = view.findViewById<View>(R.id.ivProduct) as ImageView
        val titleView: TextView = view.findViewById<View>(R.id.tvTitle) as TextView
        val priceView: TextView = view.findViewById<View>(R.id.tvPrice) as TextView
        val marketPriceView: TextView = view.findViewById<View>(R.id.tvPriceMarket) as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.common_product_item, parent, false)
        return ProductViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return products.size
    }

    fun getProduct(position: Int): SimpleProductI {
        return products[position]
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * A null or empty list adds nothing, but changed=true still refreshes. For example,
     * clearProducts(false) then addProducts(list, true) redraws only once.
     */
    fun addProducts(products: List<SimpleProductI>?, changed: Boolean) {
        if (!products.isNullOrEmpty()) {
            this.products.addAll(products)
        }
        if (changed) {
            notifyDataSetChanged()
        }
    }

    fun clearProducts(changed: Boolean) {
        products.clear()
        if (changed) {
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = getProduct(position)
        // No image is loaded for a null or empty image URL; the view is cleared instead.
        if (!product?.image.isNullOrEmpty()) {
            Glide.with(context).asBitmap().load(product?.image).into(holder.imageView)
        } else {
            // Clearing cancels any pending Glide load for this recycled view, so an earlier
            // product's image cannot arrive late and replace the empty state.
            Glide.with(context).clear(holder.imageView)
            holder.imageView.setImageDrawable(null)
        }
        holder.titleView.text = product?.title
        // The price goes through PriceFormatter and is then placed into the R.string.price
        // template.
        holder.priceView.text = context.getString(R.string.price, PriceFormatter.formatString(product?.price))
        // Market price is hidden on every bind, whatever the product holds.
        holder.marketPriceView.visibility = View.GONE

        val itemView = holder.view
        itemView.setOnClickListener {
            // A tap passes only if more than 800 ms have gone by since the last recorded tap on
            // this row, or if the view is Checkable; the listener is called only when one has been
            // set.
            val currentTimeMillis = System.currentTimeMillis()
            // 800ms 内的重复点击忽略
            if (currentTimeMillis - ClickUtil.getLastClickTime(itemView) > 800L || itemView is Checkable) {
                ClickUtil.setLastClickTime(itemView, currentTimeMillis)
                if(product != null) {
                    onItemClickListener?.onItemClick(product, position)
                }
            }
        }
    }


}
