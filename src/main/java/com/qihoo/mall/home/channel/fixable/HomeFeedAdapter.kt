/*
 * Feeds a RecyclerView for one channel with configured floors (types 0 to 10, each mapped to a
 * card layout), feed products and a trailing footer. Items are appended without notifying.
 * removeFooter records where new items start, and updateFooter appends the footer, then notifies
 * only from that point on. Each position keeps the layout height seen on its first bind, and later
 * binds restore it. reset clears the items and both caches, and sets the refresh point to 0.
 */
package com.qihoo.mall.home.channel.fixable

import android.content.Context
import android.view.ViewGroup
import com.qihoo.mall.home.FeedProduct
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.ad.AdViewHolder
import com.qihoo.mall.home.channel.fixable.banner.BannerViewHolder
import com.qihoo.mall.home.channel.fixable.brand.BrandCardViewHolder
import com.qihoo.mall.home.channel.fixable.card.RushCardHolder
import com.qihoo.mall.home.channel.fixable.model.ViewItem
import com.qihoo.mall.home.channel.fixable.holder.FeedProductViewHolder
import com.qihoo.mall.home.channel.fixable.footer.FooterViewHolder
import com.qihoo.mall.home.channel.fixable.productcollection.ProductCollectionViewHolder
import com.qihoo.mall.home.channel.fixable.recommend.ProductCardViewHolder
import com.qihoo.mall.home.channel.fixable.shortcutpage.ShortcutSectionViewHolder
import com.qihoo.mall.home.channel.fixable.thematic.ThematicViewHolder
import com.qihoo.mall.home.channel.fixable.title.center.CenterTitleHolder
import com.qihoo.mall.home.channel.fixable.title.left.LeftTitleHolder
import com.qihoo.mall.home.channel.fixable.topics.TopicsHolder
import org.greenrobot.eventbus.EventBus
import com.qihoo.mall.uikit.widget.recycler.adapter.MultiTypeAdapter
import com.qihoo.mall.uikit.widget.recycler.adapter.MultiTypeItem
import com.qihoo.mall.uikit.widget.recycler.adapter.MultiTypeViewHolder

/**
 * configable adapter
 * fixed adapter deploy on feed list
 * @see com.qihoo.mall.home.channel.fixable.Config
 */
class HomeFeedAdapter(context: Context, private val channelId: String) : MultiTypeAdapter<MultiTypeViewHolder>(
    context
) {

    /**
     * Only key presence matters here; the stored value is always false.
     */
    private val boundPositions = HashMap<Int, Boolean>()
    /**
     * Keyed by adapter position, not by item, so it stays valid only until reset clears it.
     */
    private val heightCache = HashMap<Int, Int>()

    /**
     * -1 means no pending start, so updateFooter falls back to notifyDataSetChanged.
     */
    private var refreshPosition = -1

    init {

        register(TYPE_PROPOSAL, R.layout.home_commend_feed_item_layout, FeedProductViewHolder::class.java)
        register(TYPE_FOOTER, R.layout.home_list_footer_view, FooterViewHolder::class.java)

        register(0, R.layout.home_commend_ad_layout, AdViewHolder::class.java)
        register(1, R.layout.home_commend_banner_layout, BannerViewHolder::class.java)
        register(2, R.layout.home_commend_brand_layout, BrandCardViewHolder::class.java)
        register(3,
                R.layout.home_commend_product_collection_layout,
                ProductCollectionViewHolder::class.java)

        register(4, R.layout.home_commend_product_layout, ProductCardViewHolder::class.java)
        register(5, R.layout.home_commend_rush_layout, RushCardHolder::class.java)
        register(6,
                R.layout.home_commend_shortcut_layout,
                ShortcutSectionViewHolder::class.java)
        register(7, R.layout.home_commend_thematic_layout, ThematicViewHolder::class.java)
        register(8, R.layout.home_commend_center_title_layout, CenterTitleHolder::class.java)
        register(9, R.layout.home_commend_left_title_layout, LeftTitleHolder::class.java)
        register(10, R.layout.home_commend_topics_layout, TopicsHolder::class.java)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): MultiTypeViewHolder {
        val holder = super.onCreateViewHolder(parent, i)
        holder.setChannelId(channelId)
        // A holder that comes back non-recyclable is switched to recyclable and announced once on
        // the default EventBus as a ViewItem with this channel id.
        if (!holder.isRecyclable) {
            holder.setIsRecyclable(true)
            EventBus.getDefault().post(
                ViewItem(
                    channelId,
                    holder
                )
            )
        }
        return holder
    }

    fun reset() {
        super.clearItems(false)
        refreshPosition = 0
        boundPositions.clear()
        heightCache.clear()
    }

    override fun onBindViewHolder(holder: MultiTypeViewHolder, i: Int) {
        // restore the item height recorded on the first bind of this position
        val height = heightCache[i]
        if (height != null) {
            // The height is set before super binds. For example, if position 3 first measured 240,
            // a holder reused from another position gets 240 again here.
            if (holder.itemView.layoutParams.height != height) {
                holder.itemView.layoutParams.height = height
            }

        }
        super.onBindViewHolder(holder, i)
        // Only the first bind records a height, and it is taken after super has bound the holder.
        if (boundPositions[i] == null) {
            boundPositions[i] = false
            heightCache[i] = holder.itemView.layoutParams.height
        }

    }

    fun addProducts(list: List<FeedProduct>?) {
        list?.forEach {
             // Each product is added without notifying; a later updateFooter call issues the
             // refresh.
             addItem(MultiTypeItem(TYPE_PROPOSAL, it), false)
        }
    }

    fun addFloor(floor: Floor) {
        // The floor's type picks one of the registered layouts, and its config becomes the bound
        // data.
        addItem(MultiTypeItem(floor.type, floor.config), false)

    }

    fun updateFooter(state: Int) {
        addItem(MultiTypeItem(TYPE_FOOTER, state), false)
        // Example: removeFooter leaves 20 items, so refreshPosition is 20. Adding 10 products and
        // the footer gives 31 items, so 11 positions starting at 20 are notified.
        if (itemCount > refreshPosition && refreshPosition >= 0) {
            notifyItemRangeChanged(refreshPosition, itemCount - refreshPosition)
        } else {
            notifyDataSetChanged()
        }
        // This clears the pending start, so an update without a prior removeFooter refreshes the
        // whole list.
        refreshPosition = -1
    }

    fun removeFooter() {
        // This guard keeps lastItem from being called on an empty list.
        if (itemCount > 0)
            lastItem().let {
                if (it.type == TYPE_FOOTER)
                    removeItem(it, false)
            }

        // This runs even when the last item wasn't a footer, so the next update refreshes from the
        // current end.
        refreshPosition = itemCount
    }

    private companion object {
        /**
         * Negative ids keep these two types apart from the floor types 0 to 10.
         */
        val TYPE_PROPOSAL = -2
        val TYPE_FOOTER = -1
    }
}
