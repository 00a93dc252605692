/*
 * Shows member products in a RecyclerView, each row with an image, a title and two prices, and
 * opens the product page on tap. Callers add rows with addProducts and empty the list with
 * clearProducts. Each refreshes the view only when asked. clearProducts defaults to no refresh, so
 * clearing and then adding redraws once.
 */
package com.qihoo.mall.vip.products

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.mall.vip.R

class VipProductAdapter(private val context: Context) :
    RecyclerView.Adapter<VipProductAdapter.ViewHolder>() {
    /**
     * Backing list that only grows by appending, so successive pages pile up until clearProducts.
     */
    private val items = ArrayList<VipProduct>()
    fun addProducts(list: List<VipProduct>?, notifyChanged: Boolean = true) {
        // A null or empty list adds nothing but still triggers the refresh below when
        // notifyChanged is true.
        list?.let {
            if (!it.isNullOrEmpty())
                items.addAll(it)
        }
        if (notifyChanged) notifyDataSetChanged()
    }

    fun clearProducts(notifyChanged: Boolean = false) {
        items.clear()
        if (notifyChanged) notifyDataSetChanged()
    }

    class ViewHolder : RecyclerView.ViewHolder {
        val rootView: View
        val image: ImageView
        val title: TextView
        val price: TextView
        val marketPrice: TextView

        constructor(view: View) : super(view) {
            rootView = view
            image = view.findViewById(R.id.vipProductImage)
            title = view.findViewById(R.id.vipProductTitle)
            price = view.findViewById(R.id.vipProductPrice)
            marketPrice = view.findViewById(R.id.vipProductMarketPrice)
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.vip_item_product, group, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = items[position]
        // DATA disk caching keeps the original download; the placeholder shows while loading and
        // the error drawable if the load fails.
        Glide.with(context)
            .load(product.img)
            .placeholder(R.drawable.default_loading_product_image)
            .error(R.drawable.default_loading_product_image_error)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(holder.image)
        holder.title.text = product.title
        // Both price lines use the same R.string.price format around the PriceFormatter output.
        holder.price.text = context.getString(R.string.price, PriceFormatter.formatString(product.vipPrice))
        holder.marketPrice.text = context.getString(
            R.string.price,
            PriceFormatter.formatString(product.price)
        )
        holder.rootView.setOnClickListener {
            // Ignore repeated clicks within 800 ms
            val curClickTime = System.currentTimeMillis()
            // The time is stored per view through ClickUtil, and Checkable views skip the gate.
            // With a last click at t=1000, a tap at t=1500 is dropped (500 ≤ 800) and a tap at
            // t=1900 opens (900 > 800).
            if (curClickTime - ClickUtil.getLastClickTime(it) > 800L || it is Checkable) {
                ClickUtil.setLastClickTime(it, curClickTime)
                ARouter.getInstance().build("/product/product").withString("id", product.id).navigation(context)
            }
        }
    }

    override fun getItemCount(): Int = items.size
}
