/*
 * Shows a fixed list of GiftC entries, given at construction, as rows with a rounded-corner image,
 * a prefixed title, a type description and a count. RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which forward to createGiftHolder and bindGiftHolder. The list is never
 * changed here, so there are no notify calls. SubmitOrderProductAdapter builds one of these for
 * each product row that has gifts.
 */
package com.qihoo.mall.submitorder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.thirdparty.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.mall.data.gift.GiftC

class GiftAdapter(private val context: Context, private val gifts: List<GiftC>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returns null for an out-of-range position instead of throwing, so binding then leaves that
     * row's views as they were.
     */
    private fun getGift(position: Int): GiftC? {
        return gifts.getOrNull(position)
    }

    fun createGiftHolder(group: ViewGroup, viewType: Int) : GiftHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.submit_order_product_gift_layout, group, false)
        return GiftHolder(view)
    }

    fun bindGiftHolder(holder: GiftHolder, position: Int) {
        val item = getGift(position)
        if (item != null) {
            // DATA caches the source bytes rather than the transformed bitmap, and the corner
            // radius is the spacing_4 dimension in pixels.
            Glide.with(context)
                .load(item.image)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.default_loading_product_image)
                .error(R.drawable.default_loading_product_image_error)
                .transform(RoundedCornersTransformation(context.resources.getDimensionPixelSize(R.dimen.spacing_4)))
                .dontAnimate()
                .into(holder.image)

            holder.title.text = String.format("【赠品】%s", item.title)
            holder.type.text = item.typeDescription
            // %s turns the count into text, so a count of 3 shows as x3.
            holder.count.text = String.format("x%s", item.count)
        }
    }

    override fun getItemCount(): Int {
        return gifts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns a GiftHolder for every view type.
        bindGiftHolder(holder as GiftHolder, position)
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createGiftHolder(group, viewType)
    }

    class GiftHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each !! throws when the holder is created if the inflated layout lacks that id, so a
         * layout mismatch fails before any bind.
         */
        val image = view.findViewById<ImageView>(R.id.submitOrderProductGiftImage)!!
        val title = view.findViewById<TextView>(R.id.submitOrderProductGiftTitle)!!
        val type = view.findViewById<TextView>(R.id.submitOrderProductGiftType)!!
        val count = view.findViewById<TextView>(R.id.submitOrderProductGiftCount)!!

    }
}
