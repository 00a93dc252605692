/*
 * Holds a growable list of GiftC promotion items and shows each as a row with an image, a
 * bracketed tag, a title, a count and a price. Callers feed items through addGifts with a type
 * code and remove them with clearGifts, and both call notifyDataSetChanged only when asked. The
 * type written onto each item decides at bind time which fields are shown. Type 0 uses image,
 * count and price, and any other type uses picture, number and exchangePrice.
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

class PromotionAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val gifts = mutableListOf<GiftC>()

    private fun getGift(position: Int): GiftC? {
        return gifts.getOrNull(position)
    }

    /**
     * Overwrites the type field on every passed object, so the caller's GiftC instances are
     * changed in place. A null list adds nothing but still notifies when shouldNotify is true. For
     * example, addGifts(list, 1) makes each of those rows show its picture and exchangePrice.
     */
    fun addGifts(gifts : List<GiftC>?, type: Int, shouldNotify: Boolean = true) {
        if (gifts != null) {
            for (gift in gifts) {
                gift.type = type
                this.gifts.add(gift)
            }
        }
        if (shouldNotify) {
            notifyDataSetChanged()
        }
    }

    /**
     * Defaults to no notify, unlike addGifts, so a clear followed by addGifts(..., true) refreshes
     * the list once.
     */
    fun clearGifts(shouldNotify: Boolean = false) {
        this.gifts.clear()
        if (shouldNotify) {
            notifyDataSetChanged()
        }
    }


    fun createPromotionHolder(viewGroup: ViewGroup, viewType: Int) : PromotionHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.submit_order_promotion_item_layout, viewGroup, false)
        return PromotionHolder(view)
    }

    fun bindPromotionHolder(holder: PromotionHolder, position: Int) {
        val item = getGift(position)
        if (item != null) {
            // The image source follows the type set in addGifts: image for 0, picture otherwise.
            Glide.with(context)
                .load(if (item.type == 0) item.image else item.picture)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.default_loading_product_image)
                .error(R.drawable.default_loading_product_image_error)
                .transform(RoundedCornersTransformation(context.resources.getDimensionPixelSize(R.dimen.spacing_4)))
                .dontAnimate()
                .into(holder.image)

            holder.tag.text = String.format("【%s】", item.tag)

            holder.title.text = item.title
            // The same type switch picks count for type 0 and number otherwise, so type 2 with
            // number 5 shows x5.
            holder.count.text = String.format("x%s", if (item.type == 0) item.count else item.number)
            // The chosen price goes into the price string resource unformatted, whereas product
            // rows run theirs through PriceFormatter.
            holder.price.text = context.resources.getString(R.string.price,
                if (item.type == 0) item.price else item.exchangePrice)
        }
    }

    override fun getItemCount(): Int {
        return gifts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast depends on onCreateViewHolder producing a PromotionHolder for every view type.
        bindPromotionHolder(holder as PromotionHolder, position)
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createPromotionHolder(group, viewType)
    }


    class PromotionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image = view.findViewById<ImageView>(R.id.submitOrderPromotionItemImage)!!
        val tag = view.findViewById<TextView>(R.id.submitOrderPromotionItemTag)!!
        val title = view.findViewById<TextView>(R.id.submitOrderPromotionItemTitle)!!
        val count = view.findViewById<TextView>(R.id.submitOrderPromotionItemCount)!!
        val price = view.findViewById<TextView>(R.id.submitOrderPromotionItemPrice)!!
    }
}
