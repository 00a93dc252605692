/*
 * Renders promotion bundles as rows, each with a tag and either one info line or a nested list of
 * gifts, chosen by the bundle's type. The bundle's promotion field holds a different object for
 * each type, so binding casts it to match. Type 1 rows hand their gift list to a new GiftAdapter
 * on the row's inner RecyclerView. Each holder sets up the inner list's layout and divider once,
 * when it is created.
 */
package com.qihoo.mall.product.dialog.promotion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.mall.data.product.Gift
import com.qihoo.mall.data.product.Promotion
import com.qihoo.mall.data.product.PromotionBundle
import com.qihoo.mall.data.product.SimplePromotion
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration

class PromotionAdapter(private val context: Context, private val bundles: List<PromotionBundle>) :
    RecyclerView.Adapter<PromotionAdapter.PromotionViewHolder>() {


    private fun getBundle(position: Int): PromotionBundle? = bundles.getOrNull(position)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PromotionViewHolder =
        PromotionViewHolder(LayoutInflater.from(context).inflate(R.layout.product_promotion_list_item_layout, viewGroup, false))

    override fun onBindViewHolder(holder: PromotionViewHolder, position: Int) {
        // Out-of-range positions leave the row unchanged.
        val bundle = getBundle(position) ?: return

        // Type 0 holds a Promotion shown as tag and info. Type 1 holds a list of Gift shown under
        // the gift string. Type 2 holds a SimplePromotion shown as tag and title. Any other type
        // leaves the views as the recycled holder last had them.
        when (bundle.type) {
            0 -> {
                // Each branch sets both visibilities because holders are recycled and may last
                // have shown the other kind of row.
                holder.infoList.visibility = View.GONE
                holder.infoView.visibility = View.VISIBLE
                val promotion = bundle.promotion as Promotion
                holder.tagView.text = promotion.tag
                holder.infoView.text = promotion.info
            }
            1 -> {
                holder.infoList.visibility = View.VISIBLE
                holder.infoView.visibility = View.GONE
                val gifts = bundle.promotion as List<Gift>
                holder.tagView.setText(R.string.gift)
                // A new adapter is built on every bind, so the nested list always matches this
                // bundle's gifts.
                holder.infoList.adapter = GiftAdapter(context, gifts)
            }
            2 -> {
                holder.infoList.visibility = View.GONE
                holder.infoView.visibility = View.VISIBLE
                val promotion = bundle.promotion as SimplePromotion
                holder.tagView.text = promotion.tag
                holder.infoView.text = promotion.title
            }
        }
    }

    override fun getItemCount() = bundles.size

    class PromotionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tagView: TextView = view.findViewById<TextView>(R.id.promotionListItemTag)!!
        val infoView: TextView = view.findViewById<TextView>(R.id.promotionListItemInfo)!!
        val infoList: RecyclerView = view.findViewById<RecyclerView>(R.id.promotionListItemInfoList)!!

        /**
         * This runs once per holder, so a recycled row never stacks a second divider decoration.
         */
        init {
            infoList.run {
                isNestedScrollingEnabled = false
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                addItemDecoration(DividerItemDecoration(context, 1, 0, DensityUtil2.dpToPx(15)))
            }
        }
    }

}
