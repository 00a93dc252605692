/*
 * Shows promotion bundles in a RecyclerView, one row per bundle with a tag text and an info text.
 * Callers fill the list through addBundle, addBundles or clearBundles, which notify the view only
 * when their refresh flag is set. RecyclerView's create and bind callbacks forward to createHolder
 * and bindHolder, and bindHolder uses each bundle's type to choose how to cast its payload.
 */
package com.qihoo.mall.product

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.mall.data.gift.GiftB
import com.qihoo.mall.data.product.Gift
import com.qihoo.mall.data.product.Promotion
import com.qihoo.mall.data.product.PromotionBundle
import com.qihoo.mall.data.product.SimplePromotion

internal class PromotionAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val bundles = ArrayList<PromotionBundle>()

    /**
     * Returns null for an out-of-range position, so bindHolder leaves that row as it was.
     */
    private fun getBundle(position: Int): PromotionBundle? {
        return bundles.getOrNull(position)
    }

    /**
     * refresh defaults to false here but to true in addBundles, so the view does not show a single
     * added bundle until something notifies it.
     */
    fun addBundle(bundle: PromotionBundle, refresh: Boolean = false) {
        bundles.add(bundle)
        if (refresh) notifyDataSetChanged()
    }

    fun createHolder(parent: ViewGroup, viewType: Int): PromotionViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.product_promotions_layout, parent, false)
        return PromotionViewHolder(view)
    }

    fun bindHolder(holder: PromotionViewHolder, position: Int) {
        val b = getBundle(position) ?: return

        // Type 0 holds a Promotion, 1 a list of Gift and 2 a SimplePromotion; for any other type
        // the recycled holder keeps its previous texts.
        when (b.type) {
            0 -> {
                val promotion = b.promotion as Promotion
                holder.tagView.text = promotion.tag
                holder.infoView.text = promotion.info
            }
            1 -> {

                val gifts = b.promotion as List<Gift>
                holder.tagView.setText(R.string.gift)
                // Two or more gifts show the first gift's first title followed by " ...", and one
                // gift shows the title alone.
                val tail = if (gifts.size > 1) " ..." else ""
                holder.infoView.text = String.format(
                    "%s%s",
                    (gifts[0].gifts[0] as GiftB).title,
                    tail
                )
            }
            2 -> {

                val p = b.promotion as SimplePromotion
                holder.tagView.text = p.tag
                holder.infoView.text = p.title
            }
        }
    }

    /**
     * A null or empty list adds nothing, yet the view is still notified when refresh is true.
     */
    fun addBundles(lst: List<PromotionBundle>?, refresh: Boolean = true) {
        if (null != lst && lst.isNotEmpty()) bundles.addAll(lst)
        if (refresh) notifyDataSetChanged()
    }

    fun clearBundles(refresh: Boolean = false) {
        bundles.clear()
        if (refresh) notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return bundles.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as PromotionViewHolder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    class PromotionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tagView: TextView = view.findViewById(R.id.productPromotionTag)
        val infoView: TextView = view.findViewById(R.id.productPromotionInfo)
    }
}
