/*
 * Feeds a RecyclerView with share-reward product rows, followed by one footer row that shows
 * either the "more" view or the "nothing" view. Callers append pages with addItems, clear the list
 * with reset and report paging state with setHasMore. The hasMore flag is read only when the
 * footer is bound. Each product row is filled from a ShareRewardItem, its image is loaded with
 * Glide, and three click targets pass the bound position to an OnRewardActionListener, dropping
 * repeat taps within 800 ms.
 */
package com.qihoo.mall.reward.adapter

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.data.reward.ShareRewardItem
import com.qihoo.mall.reward.R

class ShareRewardAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val ITEM_TYPE_NORMAL = 0
        private const val ITEM_TYPE_FOOTER = 1
    }

    private val items = ArrayList<ShareRewardItem>()
    /**
     * Chooses which footer view is shown. It defaults to false, so a footer bound before
     * setHasMore(true) shows the nothing-more view.
     */
    private var hasMore = false
    var listener: OnRewardActionListener? = null

    fun setOnRewardActionListener(listener: OnRewardActionListener?) {
        this.listener = listener
    }

    /**
     * Indexes the list directly, so only positions below items.size are valid; the footer position
     * is not.
     */
    fun getItem(position: Int): ShareRewardItem? {
        return items[position]
    }

    /**
     * Appends the page after the existing items. A null or empty array adds nothing, yet notify
     * still triggers a full refresh.
     */
    fun addItems(items: Array<ShareRewardItem>?, notify: Boolean = true) {
        if (!items.isNullOrEmpty()) {
            this.items += items
        }
        if (notify) {
            notifyDataSetChanged()
        }
    }

    /**
     * Clearing also removes the footer, because getItemCount returns 0 for an empty list.
     */
    fun reset(notify: Boolean) {
        items.clear()
        if (notify) {
            notifyDataSetChanged()
        }
    }

    /**
     * Only a change to false is pushed to the list, by rebinding the last row, which is the footer
     * whenever items exist. A change to true shows up at the footer's next bind.
     */
    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
        if (!hasMore) {
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * Adds one row for the footer, but only when there is at least one item. For example, 3 items
     * give 4 rows, with the footer at position 3.
     */
    override fun getItemCount(): Int {
        return if (items.size == 0) {
            0
        } else {
            items.size + 1
        }
    }

    /**
     * The footer sits at index items.size, just past the last product.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == items.size) {
            return ITEM_TYPE_FOOTER
        } else {
            ITEM_TYPE_NORMAL
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            ITEM_TYPE_NORMAL -> {
                val holder = viewHolder as ItemViewHolder
                val item = getItem(position) ?: return

                // DiskCacheStrategy.DATA caches the downloaded source data rather than the
                // transformed result, and dontAnimate shows the image without a fade.
                Glide.with(context)
                    .load(item.image)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.image)
                holder.title.text = item.title
                holder.price.text = item.price ?: ""
                if (item.priceMarket.isNullOrEmpty()) {
                    holder.marketPrice.visibility = View.GONE
                } else {
                    holder.marketPrice.visibility = View.VISIBLE
                    // Replaces the paint flags so the market price is drawn struck through and
                    // antialiased.
                    holder.marketPrice.paint.flags =
                        (Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
                    holder.marketPrice.text = item.priceMarket
                }
                holder.points.text = String.format("%s积分", item.points)

                if (!TextUtils.isEmpty(item.earnings)) {
                    holder.earnings.visibility = View.VISIBLE
                    holder.earnings.text = item.earnings
                } else {
                    holder.earnings.visibility = View.GONE
                }

                // 800ms 内的重复点击忽略
                val rootView = holder.rootView
                // The lambda captures the position from this bind, so the listener receives the
                // index the row had when it was bound. A tap less than 800 ms after the last
                // accepted one on the same view is dropped, unless the view is Checkable.
                // ClickUtil stores the last accepted time for each view.
                rootView.setOnClickListener {
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - ClickUtil.getLastClickTime(rootView) > 800L || rootView is Checkable) {
                        ClickUtil.setLastClickTime(rootView, currentTimeMillis)
                        listener?.onItemClick(position)
                    }
                }

                val pointsClicker = holder.pointsClicker
                // Applies the same 800 ms guard, tracked separately for the points area, and
                // reports onPointsClick.
                pointsClicker.setOnClickListener {
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - ClickUtil.getLastClickTime(pointsClicker) > 800L || pointsClicker is Checkable) {
                        ClickUtil.setLastClickTime(pointsClicker, currentTimeMillis)
                        listener?.onPointsClick(position)
                    }
                }
                val action = holder.action
                // Applies the same guard to the action button and reports onActionClick.
                action.setOnClickListener {
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - ClickUtil.getLastClickTime(action) > 800L || action is Checkable) {
                        ClickUtil.setLastClickTime(action, currentTimeMillis)
                        listener?.onActionClick(position)
                    }
                }
            }
            ITEM_TYPE_FOOTER -> {
                // Exactly one of the two footer views is visible: the "more" view while hasMore is
                // true, the "nothing" view otherwise.
                val b = viewHolder as FooterViewHolder
                if (hasMore) {
                    b.moreFootView.visibility = View.VISIBLE
                    b.nothingFootView.visibility = View.GONE
                } else {
                    b.moreFootView.visibility = View.GONE
                    b.nothingFootView.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Inflates the layout without attaching it, so RecyclerView can add the view itself. Any view
     * type other than the two codes throws.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_TYPE_NORMAL -> {
                val inflate =
                    LayoutInflater.from(context).inflate(R.layout.reward_item_share_reward_item, viewGroup, false)
                ItemViewHolder(inflate)
            }
            ITEM_TYPE_FOOTER -> {
                val inflate =
                    LayoutInflater.from(context)
                        .inflate(R.layout.common_list_footer_view, viewGroup, false)
                FooterViewHolder(inflate)
            }
            else -> throw NullPointerException()
        }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: View = view
        val image: ImageView = itemView.findViewById(R.id.shareRewardItemImage)
        val title: TextView = itemView.findViewById(R.id.shareRewardItemTitle)
        val price: TextView = itemView.findViewById(R.id.shareRewardItemPrice)
        val marketPrice: TextView =
            itemView.findViewById(R.id.shareRewardItemMarketPrice)
        val pointsClicker: View = itemView.findViewById(R.id.shareRewardItemPointsClicker)
        val points: TextView = itemView.findViewById(R.id.shareRewardItemPoints)
        val earnings: TextView = itemView.findViewById(R.id.shareRewardItemTag)
        val action: View = itemView.findViewById(R.id.shareRewardItemAction)
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var moreFootView: LinearLayout = itemView.findViewById(R.id.more_foot_view)
            private set
        var nothingFootView: ConstraintLayout = itemView.findViewById(R.id.nothing_foot_view)
            private set
    }

    /**
     * Each callback receives the adapter position of the tapped row. A click is reported only
     * while a listener is set.
     */
    interface OnRewardActionListener {

        /**
         * 点击item回调
         */
        fun onItemClick(pos: Int)

        /**
         * 点击操作按钮回调
         */
        fun onActionClick(pos: Int)

        /**
         * 点击积分区域回调
         */
        fun onPointsClick(pos: Int)
    }

}
