/*
 * Binds one order item's gift list into rows showing an image, a stock tip, a title, an optional
 * hint and a shortfall count. An item counts as normal when its insufficient value is zero or
 * less. A short item gets a disabled title and a visible count, such as "x2" for an insufficient
 * value of 2. ProductAdapter creates a new instance for each product that carries gifts.
 */
package com.qihoo.mall.ordermanager.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.thirdparty.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.mall.ordermanager.R
import com.qihoo.mall.ordermanager.data.OrderItem
import com.qihoo.mall.uikit.widget.image.RoundedImageView

class GiftAdapter(private val context: Context, private val list: List<OrderItem>) :
    RecyclerView.Adapter<GiftAdapter.GiftViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GiftViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.order_manager_gift_layout, viewGroup, false
        )
        return GiftViewHolder(view)
    }

    override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
        // A position past the end of the list leaves the row untouched instead of throwing.
        val gift = list.getOrNull(position) ?: return
        val normal = gift.insufficient <= 0

        // Caches the source data on disk and shows fixed placeholder and error drawables. Corners
        // are rounded by the spacing_4 dimension in pixels.
        Glide.with(context)
            .load(gift.image)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .placeholder(R.drawable.default_loading_product_image)
            .error(R.drawable.default_loading_product_image_error)
            .transform(RoundedCornersTransformation(context.resources.getDimensionPixelSize(R.dimen.spacing_4)))
            .dontAnimate()
            .into(holder.image)

        // Rows are recycled, so every optional view is set both visible and gone here to clear
        // state left by an earlier binding.
        if (gift.stock.isNullOrBlank()) {
            holder.tips.visibility = View.GONE
        } else {
            holder.tips.visibility = View.VISIBLE
            holder.tips.text = gift.stock
        }

        holder.title.text = gift.title
        holder.title.isEnabled = normal

        if (gift.hint.isNullOrBlank()) {
            holder.hint.visibility = View.GONE
        } else {
            holder.hint.visibility = View.VISIBLE
            holder.hint.text = gift.hint
        }

        if (!normal) {
            holder.count.visibility = View.VISIBLE
            holder.count.text = "x%d".format(gift.insufficient)
            holder.count.isEnabled = normal
        } else {
            holder.count.visibility = View.GONE
        }
    }

    override fun getItemCount() = list.size

    class GiftViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes holder creation throw if the inflated layout lacks any of these ids.
         */
        val image: RoundedImageView = view.findViewById<RoundedImageView>(R.id.orderManagerGiftImage)!!
        val tips: TextView = view.findViewById<TextView>(R.id.orderManagerGiftTips)!!
        val title: TextView = view.findViewById<TextView>(R.id.orderManagerGiftTitle)!!
        val hint: TextView = view.findViewById<TextView>(R.id.orderManagerGiftHint)!!
        val count: TextView = view.findViewById<TextView>(R.id.orderManagerGiftCount)!!
    }
}
