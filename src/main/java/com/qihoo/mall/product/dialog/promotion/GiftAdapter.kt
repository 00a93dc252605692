/*
 * Shows a list of gifts, one row each, as text built from the first entry of each Gift's gifts
 * list. Tapping a row opens the product page for that entry's id through ARouter. Rows are
 * inflated once per holder and then rebound by position.
 */
package com.qihoo.mall.product.dialog.promotion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.data.product.Gift

class GiftAdapter(private val context: Context, private val gifts: List<Gift>) :
    RecyclerView.Adapter<GiftAdapter.GiftViewHolder>() {

    private fun getGift(position: Int): Gift? = gifts.getOrNull(position)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GiftViewHolder {
        return GiftViewHolder(LayoutInflater.from(context).inflate(R.layout.product_promotion_list_item_info_layout, viewGroup, false))
    }

    override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
        // Positions outside the list bind nothing, so the row keeps whatever it showed before.
        val gift = getGift(position) ?: return
        with(holder.view) {
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // Taps within 800 ms of the last click time ClickUtil holds for this view are
                // dropped, unless the view is Checkable.
                if (currentTimeMillis - ClickUtil.getLastClickTime(this) > 800L || this is Checkable) {
                    ClickUtil.setLastClickTime(this, currentTimeMillis)
                    ARouter.getInstance().build("/product/product")
                        .withString("id", gift.gifts[0].id)
                        .navigation(this@GiftAdapter.context)
                }
            }
            // For example, a title "Cup" with count 2 becomes "Cup x 2" followed by the fixed
            // suffix text.
            holder.infoView.text = String.format(
                "%s x %d 赠完即止",
                gift.gifts[0].title,
                gift.gifts[0].count
            )
        }
    }

    override fun getItemCount() = gifts.size


    class GiftViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val infoView: TextView = view.findViewById<TextView>(R.id.promotionListItemInfoListInfo)!!
    }
}
