/*
 * Shows a list of share records in a RecyclerView from an internal list that only clearItems and
 * addItems change. Each row inflates one layout, and its holder looks up the child views once per
 * inflation. Binding copies the record's text fields into those views, loads the product image
 * with Glide and shows a struck-through market price only when one is present. To refresh the
 * list, call clearItems without notifying and then addItems, which by default notifies once, so
 * the screen redraws a single time.
 */
package com.qihoo.mall.reward.adapter

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.mall.reward.R
import com.qihoo.mall.reward.entity.ShareRecordItem

class ShareRecordAdapter(private val context: Context) :
    RecyclerView.Adapter<ShareRecordAdapter.ShareRecordViewHolder>() {
    /**
     * Owned by the adapter; callers add data only through addItems, and getItemCount reads its
     * size directly.
     */
    private val records = ArrayList<ShareRecordItem>()

    /**
     * Looks up all nine child views once when the row is inflated, so binding a recycled row does
     * no view searching.
     */
    class ShareRecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = itemView.findViewById(R.id.myShareRewardFriendsRecordName)
        val date: TextView = itemView.findViewById(R.id.myShareRewardFriendsRecordDate)
        val image: ImageView = itemView.findViewById(R.id.myShareRewardFriendsRecordImage)
        val title: TextView = itemView.findViewById(R.id.myShareRewardFriendsRecordTitle)
        val count: TextView = itemView.findViewById(R.id.myShareRewardFriendsRecordCount)
        val price: TextView = itemView.findViewById(R.id.myShareRewardFriendsRecordPrice)
        val marketPrice: TextView = itemView.findViewById(R.id.myShareRewardFriendsRecordMarketPrice)
        val points: TextView = itemView.findViewById(R.id.myShareRewardFriendsRecordPoints)
        val state: TextView = itemView.findViewById(R.id.myShareRewardFriendsRecordState)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ShareRecordViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.reward_item_share_reward_friend_record, viewGroup, false)
        return ShareRecordViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ShareRecordViewHolder, position: Int) {
        val item = records[position]
        viewHolder.name.text = item.itemUser
        viewHolder.date.text = item.orderTime
        // DiskCacheStrategy.DATA keeps the original fetched image on disk; centerCrop fills the
        // square, and dontAnimate stops recycled rows from fading in.
        Glide.with(context)
            .load(item.itemImg).diskCacheStrategy(DiskCacheStrategy.DATA)
            .centerCrop()
            .dontAnimate()
            .into(viewHolder.image)

        viewHolder.title.text = item.itemTitle
        // Prefixes the quantity with "x", so a quantity of 3 shows as "x3".
        viewHolder.count.text = String.format("x%s", item.quantity)
        viewHolder.price.text = item.price
        // Both branches set visibility, so a recycled row from a record that had a market price
        // does not keep showing stale text.
        if (!TextUtils.isEmpty(item.priceMarket)) {
            viewHolder.marketPrice.visibility = View.VISIBLE
            // strike through the market price
            viewHolder.marketPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            viewHolder.marketPrice.text = item.priceMarket
        } else {
            viewHolder.marketPrice.visibility = View.GONE
        }


        viewHolder.points.text = item.itemPoints
        viewHolder.state.text = item.statusDesc
    }

    override fun getItemCount(): Int {
        return records.size
    }

    /**
     * Does not notify by default, so a following addItems call can redraw once instead of twice.
     */
    fun clearItems(notifyChanged: Boolean = false) {
        records.clear()
        if (notifyChanged) {
            notifyDataSetChanged()
        }
    }

    /**
     * A null or empty array adds nothing, but with notifyChanged true the list still redraws.
     */
    fun addItems(items: Array<ShareRecordItem>?, notifyChanged: Boolean = true) {
        if (!items.isNullOrEmpty()) {
            records.addAll(items)
        }
        if (notifyChanged) {
            notifyDataSetChanged()
        }
    }
}
