/*
 * A RecyclerView adapter for product sections. Each row shows an optional clickable header image
 * above a nested three-column grid, which is filled by a new ProductListAdapter on every bind.
 * Items build up in an in-memory list: callers clear it and append to it, and choose whether each
 * step notifies the view.
 */
package com.qihoo.mall.home.channel.fixed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.home.R

class ProductsAdapter(private val context: Context) : RecyclerView.Adapter<ProductsAdapter.ProductViewHolder>() {

    private val items = arrayListOf<CategoryProducts>()

    fun getItem(index: Int) = items[index]

    /**
     * Null or empty data adds nothing, but with refresh true (the default) the view is still
     * notified.
     */
    fun addItems(data: List<CategoryProducts>?, refresh: Boolean = true) {
        if (data != null && data.isNotEmpty()) {
            items.addAll(data)
        }
        if (refresh) notifyDataSetChanged()
    }

    /**
     * Defaults to false, unlike addItems, so clearing and then adding notifies once.
     */
    fun clearItems(refresh: Boolean = false) {
        items.clear()
        if (refresh) notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProductViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.home_category_products_list_layout, viewGroup, false)
        return ProductViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val item = getItem(position) ?: return
        // A blank image hides the header, and no click listener is set in that case.
        if (item.image.isNullOrBlank()) {
            holder.image.visibility = View.GONE
        } else {
            holder.image.visibility = View.VISIBLE
            Glide.with(context)
                .asDrawable()
                .load(item.image)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.default_loading_product_image)
                .error(R.drawable.default_loading_product_image)
                .dontAnimate()
                .into(holder.image)
            holder.image.setOnClickListener {
                // 防止重复点击
                val now = System.currentTimeMillis()
                // The same 800 ms per-view debounce as the floating button; Checkable views are
                // never blocked.
                if (now - ClickUtil.getLastClickTime(it) > 800L || it is Checkable) {
                    ClickUtil.setLastClickTime(it, now)
                    ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, item.url)
                }
            }
        }
        // Detaching the adapter keeps a recycled holder from showing the previous item's products.
        val products = item.products ?: run { holder.productsList.adapter = null; return }
        // The adapter is attached first and then given the section's products.
        ProductListAdapter(context).apply {
            holder.productsList.adapter = this
            addProducts(products)
        }
    }

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes holder creation fail at once if the layout lacks this id.
         */
        val image: ImageView = view.findViewById<ImageView>(R.id.categoryProductsListImage)!!
        /**
         * The grid's layout and scrolling are set up once for each holder, not on every bind.
         */
        val productsList: RecyclerView = view.findViewById<RecyclerView>(R.id.categoryProductsList)!!.apply {
            isNestedScrollingEnabled = false
            layoutManager = GridLayoutManager(context, 3)
        }
    }

}
