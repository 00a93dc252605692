/*
 * Shows a rush sale as a RecyclerView list made of one header row, one row per RushItem and one
 * closing footer row. The header reads the Rush passed to setRush: a banner, a title, a tip line
 * and a countdown that posts a LogoutEvent when the timer reports state 2. Product rows show the
 * image, tag, prices, progress bar and action button of each RushItem. The button look depends on
 * the status field, which setRush sets and setStatus can override. Taps on a row or its button go
 * through performButtonAction, which opens either the "/rush/out" route or the button's link.
 */
package com.qihoo.mall.rush.adapter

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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.mall.common.event.LogoutEvent
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.ui.countdown.CountDownTimerView
import com.qihoo.mall.common.ui.progressbar.CustomProgressBar
import com.qihoo.mall.data.rush.Rush
import com.qihoo.mall.data.rush.RushButton
import com.qihoo.mall.data.rush.RushItem
import com.qihoo.mall.rush.R
import org.greenrobot.eventbus.EventBus
import java.io.Serializable

/**
 * Adapter position 0 is the header, positions 1 to items.size hold products, and items.size + 1 is
 * the footer. An empty item list gives no rows at all, so the header and footer show only once at
 * least one item has been added.
 */
class RushAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val ITEM_TYPE_HEADER: Int = 0
        private const val ITEM_TYPE_CONTENT: Int = 1
        private const val ITEM_TYPE_FOOTER: Int = 2
    }

    /**
     * Product data in display order; adapter position p maps to items[p - 1] because the header
     * takes position 0.
     */
    private val items = ArrayList<RushItem>()
    /**
     * The last header holder that was bound, kept so onDetachedFromRecyclerView can stop its
     * countdown timer.
     */
    private var headerHolder: HeaderViewHolder? = null
    /**
     * While this is null, binding the header only records headerHolder and leaves the header views
     * as they are.
     */
    private var rush: Rush? = null
    /**
     * Drives the button styling and the struck-out price on product rows, while the header checks
     * rush.status instead, so the two can differ after setStatus.
     */
    private var status: String? = null

    /**
     * A null button does nothing. A button with suggest set opens the "/rush/out" route with the
     * whole item as a Serializable extra, and any other button opens its url through openLink.
     */
    private fun performButtonAction(item: RushItem, button: RushButton?) {
        if (null == button) {
            return
        }
        if (button.suggest) {
            ARouter.getInstance().build("/rush/out").withSerializable("item", item as Serializable)
                .navigation(context)
        } else {
            openLink(item.id, button.url)
        }
    }

    /**
     * Empty or null urls are ignored. A url containing "/shop/item" opens the product page by the
     * item's id and drops the url itself; every other url is handed to the IRedirect service.
     */
    private fun openLink(id: String, url: String) {
        if (TextUtils.isEmpty(url)) {
            return
        }

        if (url.contains("/shop/item")) {
            ARouter.getInstance().build("/product/product").withString("id", id).navigation(context)
        } else {
            ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, url)
        }
    }

    // header
    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val headerImage: ImageView = itemView.findViewById<ImageView>(R.id.ivHeader)!!
        val dividerLine: View = itemView.findViewById<View>(R.id.dividerLine)!!
        val titleText: TextView = itemView.findViewById<TextView>(R.id.tvTitle)!!
        val tipText: TextView = itemView.findViewById<TextView>(R.id.tvTip)!!
        val countdownView: CountDownTimerView = itemView.findViewById<CountDownTimerView>(R.id.countdownView)!!
    }

    // footer
    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val moreFootView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.more_foot_view)!!
        val nothingFootView: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.nothing_foot_view)!!
    }

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.llItem)!!
        val progressBar: CustomProgressBar = itemView.findViewById<CustomProgressBar>(R.id.progressBar)!!
        val productImage: ImageView = itemView.findViewById<ImageView>(R.id.ivProduct)!!
        val tagImage: ImageView = itemView.findViewById<ImageView>(R.id.ivTag)!!
        val rushUpText: TextView = itemView.findViewById<TextView>(R.id.tvRushUp)!!
        val titleText: TextView = itemView.findViewById<TextView>(R.id.tvTitle)!!
        val subTitleText: TextView = itemView.findViewById<TextView>(R.id.tvSubTitle)!!
        val promotionPriceText: TextView = itemView.findViewById<TextView>(R.id.tvPromotionPrice)!!
        val salePriceText: TextView = itemView.findViewById<TextView>(R.id.tvSalePrice)!!
        val toRushText: TextView = itemView.findViewById<TextView>(R.id.tvToRush)!!
        val rushCountText: TextView = itemView.findViewById<TextView>(R.id.tvRushCount)!!
    }

    /**
     * Takes an adapter position, not a list index. For example, position 1 returns items[0];
     * position 0 (the header) would ask for index -1 and throw.
     */
    fun getItem(position: Int): RushItem {
        return items[position - 1]
    }

    /**
     * Also resets status to rush.status, so a later setStatus call is needed to override it.
     * Neither setter notifies the adapter, so the caller must refresh the rows.
     */
    fun setRush(rush: Rush) {
        this.rush = rush
        status = rush.status
    }

    fun setStatus(status: String?) {
        this.status = status
    }

    /**
     * Appends without removing duplicates. A null or empty list adds nothing, but the adapter is
     * still notified when the flag is set.
     */
    fun addItems(items: List<RushItem>?, isNotifyDataSetChanged: Boolean) {
        if (null != items) {
            if (items.isNotEmpty()) {
                this.items.addAll(items)
            }
        }
        if (isNotifyDataSetChanged) {
            notifyDataSetChanged()
        }
    }

    fun clearItems(isNotifyDataSetChanged: Boolean) {
        items.clear()
        if (isNotifyDataSetChanged) {
            notifyDataSetChanged()
        }
    }

    /**
     * For example, 3 items give 5 rows: a header, 3 products and a footer.
     */
    override fun getItemCount(): Int {
        return if (items.isEmpty()) {
            0
        } else {
            items.size + 2
        }
    }

    /**
     * Position 0 is matched first, so it is always the header. For example, with 3 items, position
     * 4 is the footer and positions 1 to 3 are content.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> {
                ITEM_TYPE_HEADER
            }
            items.size + 1 -> {
                ITEM_TYPE_FOOTER
            }
            else -> {
                ITEM_TYPE_CONTENT
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ITEM_TYPE_HEADER -> {
                // Stored before the null check on rush, so the timer of this holder can be
                // cancelled even if no rush was set.
                headerHolder = (holder as HeaderViewHolder)
                val rush = rush ?: return
                val rushContent = rush.content
                val banners = rushContent?.banners
                val title = rushContent?.info
                val tip = rush.remainPrefix
                // Only the first banner is used. The image and its divider are hidden when the
                // list is missing, empty, or its first entry has no image.
                val bannerIsEmpty = null == banners || banners.isEmpty() ||
                        TextUtils.isEmpty(banners[0].image)
                when {
                    bannerIsEmpty -> {
                        holder.headerImage.visibility = View.GONE
                        holder.dividerLine.visibility = View.GONE
                    }
                    else -> {
                        holder.headerImage.visibility = View.VISIBLE
                        holder.dividerLine.visibility = View.VISIBLE
                        Glide.with(context).asDrawable()
                            .load(banners!![0].image)
                            .into(holder.headerImage)
                        // ignore clicks within 800 ms of the previous one
                        holder.headerImage.setOnClickListener {
                            val currentTimeMillis = System.currentTimeMillis()
                            // The last click time is stored per view through ClickUtil, so each
                            // header image keeps its own 800 ms window.
                            if (currentTimeMillis - ClickUtil.getLastClickTime(holder.headerImage) > 800L ||
                                holder.headerImage is Checkable
                            ) {
                                ClickUtil.setLastClickTime(holder.headerImage, currentTimeMillis)
                                ARouter.getInstance().navigation(IRedirect::class.java).navigate(
                                    context, banners[0].url)
                            }
                        }
                    }
                }
                val titleIsEmpty = TextUtils.isEmpty(title)
                when {
                    titleIsEmpty -> {
                        holder.titleText.visibility = View.GONE
                    }
                    else -> {
                        holder.titleText.visibility = View.VISIBLE
                        holder.titleText.text = title
                    }
                }
                // The tip view stays visible even when remainPrefix is empty or null.
                holder.tipText.visibility = View.VISIBLE
                holder.tipText.text = tip

                // An ended rush stops and hides the countdown, clears its listener and returns here.
                val isEnded = "ENDED" == rush.status
                when {
                    isEnded -> {
                        holder.countdownView.cancelTimer()
                        holder.countdownView.visibility = View.GONE
                        holder.countdownView.setOnCountDownStateChangeListener { }
                        return
                    }
                    else -> {
                        // The previous timer is cancelled before restarting, so rebinding the
                        // header does not leave an older countdown running on the same view.
                        holder.countdownView.cancelTimer()
                        holder.countdownView.visibility = View.VISIBLE
                        holder.countdownView.startCountDown(rush.remain)

                        // Only state 2 posts a LogoutEvent on the default EventBus; every other
                        // state is ignored.
                        holder.countdownView.setOnCountDownStateChangeListener {
                            when (it) {
                                2 -> {
                                    EventBus.getDefault().post(LogoutEvent())
                                }
                            }
                        }
                    }
                }
            }
            ITEM_TYPE_CONTENT -> {
                val viewHolder = holder as ProductViewHolder
                val item = getItem(position)
                val button = item?.button
                // ignore clicks within 800 ms of the previous one
                viewHolder.layout.setOnClickListener {
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - ClickUtil.getLastClickTime(viewHolder.layout) > 800L ||
                        viewHolder.layout is Checkable
                    ) {
                        ClickUtil.setLastClickTime(viewHolder.layout, currentTimeMillis)
                        performButtonAction(item, button)
                    }
                }

                val image = item?.image
                // When the item has no image, the product picture is reset and the rush-up text is
                // hidden.
                if (image != null) {
                    Glide.with(context).asDrawable().placeholder(R.drawable.default_loading_product_image)
                        .error(R.drawable.default_loading_product_image_error)
                        .load(image.url).into(viewHolder.productImage)
                    viewHolder.rushUpText.visibility = if (TextUtils.isEmpty(image.info)) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    viewHolder.rushUpText.text = image.info
                } else {
                    // Clearing the Glide request stops an image still loading for the previous
                    // item from landing in this recycled view after the placeholder is set.
                    Glide.with(context).clear(viewHolder.productImage)
                    viewHolder.productImage.setImageResource(R.drawable.default_loading_product_image)
                    viewHolder.rushUpText.visibility = View.GONE
                }

                // The tag is treated as an image URL. It is hidden when empty and only loaded when
                // not empty.
                viewHolder.tagImage.visibility = if (TextUtils.isEmpty(item?.tag)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                val tag = item?.tag
                if (!TextUtils.isEmpty(tag)) {
                    Glide.with(context).asDrawable().load(tag).into(viewHolder.tagImage)
                }
                viewHolder.titleText.text = item?.title
                viewHolder.subTitleText.text = item?.summaryTitle

                val rushPrice = item?.price
                val oriPrice = item?.marketPrice
                // The promotion price is always shown, formatted by PriceFormatter into the
                // R.string.price template.
                viewHolder.promotionPriceText.text =
                        context.getString(
                            R.string.price,
                            PriceFormatter
                                .formatString(rushPrice)
                        )
                // The struck-out market price shows only when the rush price is lower and the
                // status is not "ENDED". For example, price "59" and market "99" while "STARTED"
                // shows it, but the same prices while "ENDED" hide it.
                val isPromotion = StringUtils.isFloatLessThan(rushPrice, oriPrice) &&
                        status != "ENDED"
                viewHolder.salePriceText.visibility = if (isPromotion) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                viewHolder.salePriceText.text =
                        context.getString(
                            R.string.price,
                            PriceFormatter
                                .formatString(
                                    item?.marketPrice
                                )
                        )
                // Sets both flags at once, which replaces any other paint flags on this view with
                // strike-through and anti-aliasing.
                viewHolder.salePriceText.paint.flags =
                    Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                val progress = item?.progress
                if (progress != null) {
                    viewHolder.progressBar.visibility =
                            if (progress.hidden) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                    // The maximum is 100, so progress.progress is read as a percentage. For
                    // example, 45 animates over 2000 ms to 45 out of 100 and shows the label
                    // "45%".
                    viewHolder.progressBar.setMaxProgress(100)
                    viewHolder.progressBar.setProgressWithAnimation(
                        progress
                            .progress, 2000L
                    )
                    viewHolder.progressBar.setProgressDesc(
                        progress
                            .progress.toString() + "%"
                    )
                    viewHolder.rushCountText.visibility = View.GONE
                }

                if (null != button) {
                    viewHolder.toRushText.visibility = View.VISIBLE
                    viewHolder.toRushText.text = button.text
                    // "PREHEAT" gives a green button with white text. "STARTED" and "ENDED" give a
                    // white button with red9 text when suggest is set, and a red button with white
                    // text otherwise. The view tag records the chosen case, for example
                    // "STARTEDtrue". Any other status keeps whatever style the view already had.
                    when (status) {
                        "PREHEAT" -> {
                            viewHolder.toRushText.setBackgroundResource(R.drawable.rush_shape_hall_green_normal)
                            viewHolder.toRushText.setTextColor(ContextCompat.getColor(context, R.color.white))
                            viewHolder.toRushText.tag = "PREHEAT"
                        }
                        "STARTED" -> {
                            if (button.suggest) {
                                viewHolder.toRushText.setBackgroundResource(R.drawable.rush_shape_hall_white_normal)
                                viewHolder.toRushText.setTextColor(ContextCompat.getColor(context, R.color.red9))
                            } else {
                                viewHolder.toRushText.setBackgroundResource(R.drawable.rush_shape_hall_red_normal)
                                viewHolder.toRushText.setTextColor(ContextCompat.getColor(context, R.color.white))
                            }
                            viewHolder.toRushText.tag = "STARTED" + button.suggest
                        }
                        "ENDED" -> {
                            if (button.suggest) {
                                viewHolder.toRushText.setBackgroundResource(R.drawable.rush_shape_hall_white_normal)
                                viewHolder.toRushText.setTextColor(ContextCompat.getColor(context, R.color.red9))
                            } else {
                                viewHolder.toRushText.setBackgroundResource(R.drawable.rush_shape_hall_red_normal)
                                viewHolder.toRushText.setTextColor(ContextCompat.getColor(context, R.color.white))
                            }
                            viewHolder.toRushText.tag = "ENDED" + button.suggest
                        }
                    }

                    // ignore clicks within 800 ms of the previous one
                    viewHolder.toRushText.setOnClickListener {
                        val currentTimeMillis = System.currentTimeMillis()
                        if (currentTimeMillis - ClickUtil.getLastClickTime(viewHolder.toRushText) > 800L ||
                            viewHolder.toRushText is Checkable
                        ) {
                            ClickUtil.setLastClickTime(viewHolder.toRushText, currentTimeMillis)
                            performButtonAction(item, button)
                        }
                    }
                } else {
                    // The listener is removed as well as the view hidden, so a recycled holder
                    // cannot run the previous item's button action.
                    viewHolder.toRushText.visibility = View.GONE
                    viewHolder.toRushText.setOnClickListener(null)
                }
            }
            // The footer always shows the "nothing" view and hides the "more" view.
            ITEM_TYPE_FOOTER -> {
                val viewHolder = holder as FooterViewHolder
                viewHolder.moreFootView.visibility = View.GONE
                viewHolder.nothingFootView.visibility =  View.VISIBLE
            }
        }
    }

    /**
     * Each of the three view types inflates its own layout without attaching it to the parent. Any
     * other type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_TYPE_HEADER -> {
                HeaderViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.rush_hall_item_header, parent, false
                ))
            }
             ITEM_TYPE_CONTENT -> {
                ProductViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.rush_hall_item_product, parent, false
                ))
            }
            ITEM_TYPE_FOOTER -> {
                FooterViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.common_list_footer_view, parent, false
                ))
            }
            else -> {
                throw NullPointerException()
            }
        }
    }

    /**
     * Stops the header countdown when the adapter leaves its RecyclerView, so the timer does not
     * keep ticking or posting events after the list is gone.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        headerHolder?.countdownView?.cancelTimer()
    }
}
