/*
 * Renders a shopping-cart list from one flat list of TrolleyItem rows, where each row's `type`
 * picks one of three layouts: a product line, a shop header (-1) or an invalid-section header
 * (-2). Each line carries two selection flags: `selected` for checkout in normal mode and
 * `selectedEdit` for bulk editing, and `normalMode` decides which checkbox a row shows and
 * toggles. Callers append rows with addItems and supply promotions and the invalid count before
 * binding. User actions reach the caller through OnTrolleyListener, or go straight to ARouter
 * pages and dialogs. Countdown timers started while binding limited-time rows are kept in a shared
 * SparseArray, so cancelAllTimers, which clearItems also calls, can stop them.
 */
package com.qihoo.mall.trolley

import android.app.Activity
import android.graphics.Paint
import android.os.CountDownTimer
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.app.thirdparty.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.DateFormatter
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.data.trolley.Promotion
import com.qihoo.mall.data.trolley.TrolleyItem
import com.qihoo.mall.data.trolley.TrolleyShop
import com.qihoo.mall.takecoupon.TakeCouponDialog
import com.qihoo.mall.trolley.dialog.buynumber.BuyNumberDialog
import com.qihoo.mall.trolley.dialog.promotion.ChangePromotionDialog
import com.qihoo.mall.uikit.widget.image.RoundedImageView
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration
import com.qihoo.mall.uikit.widget.slide.SlideLayout
import org.json.JSONObject

/**
 * Holds the row list and the per-line selection state for the cart screen; the activity is used
 * for inflating, resources, image loading, dialogs and navigation.
 */
class TrolleyAdapter(private val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_SHOP = 1
        const val TYPE_INVALID = 2
    }
    // 商品项
    private val items: ArrayList<TrolleyItem> = ArrayList()
    // 健在的倒计时计时器
    private val countDownTimers = SparseArray<CountDownTimer>()

    /**
     * Shown in the invalid-section header; zero is rendered as an empty string rather than "0".
     */
    private var invalidCount: Int = 0

    /**
     * Shops searched by setShopSelected to find which lines belong to a shop id.
     */
    private var shops = ArrayList<TrolleyShop>()

    // 是否为店铺标题项
    private fun TrolleyItem.isShopItem(): Boolean = status == "shop" || status == "shopInvalid"

    private var listener: OnTrolleyListener? = null
    /**
     * True means checkout selection with the normal checkbox; false means edit mode with the edit
     * checkbox.
     */
    private var normalMode: Boolean = true

    // 当前是否是全选的状态
    val isAllSelected get() = items.none { !it.isShopItem() && it.isSelectable() && !it.selected }

    /**
     * Only "invalid" lines are excluded, so sold-out lines can still be picked in edit mode.
     */
    private fun TrolleyItem.isSelectable(): Boolean {
        return !status.equals("invalid")
    }

    /**
     * Sold-out and invalid lines are excluded, so neither can be ticked for checkout.
     */
    private fun TrolleyItem.isPurchasable(): Boolean {
        return !status.equals("soldout") && !status.equals("invalid")
    }

    /**
     * Shared promotion list that each product line looks itself up in while binding; while it is
     * null the whole promotion header block is skipped.
     */
    private var promotions: List<Promotion>? = null

    /**
     * Does not refresh; the new count appears the next time the invalid header is bound.
     */
    fun setInvalidCount(count: Int){
        invalidCount = count
    }

    /**
     * Replaces any earlier listener; null silences all callbacks, since every call site uses a
     * safe call.
     */
    fun setListener(listener: OnTrolleyListener?) {
        this.listener = listener
    }

    fun getListener(): OnTrolleyListener? = listener

    /**
     * Does not refresh the list; bound rows keep their old promotion header until rebound.
     */
    fun setPromotions(promotions: List<Promotion>?) {
        this.promotions = promotions
    }

    /**
     * Copies `selectedEdit` from the old lines in editList onto lines in list with the same id,
     * removing each matched entry from editList in place. Only the first match in list gets the
     * value. For example, editList [A(true), B(false)] and list [B', C'] set B'.selectedEdit to
     * false and leave editList as [A], so whatever remains had no counterpart.
     */
    fun syncEditSelection(editList: MutableList<TrolleyItem>, list: List<TrolleyItem>) {
        val iter = editList.listIterator()
        while (iter.hasNext()) {
            val current = iter.next()
            for (item in list) {
                if (item.id == current.id) {
                    item.selectedEdit = current.selectedEdit
                    iter.remove()
                    break
                }
            }
        }
    }

    /**
     * Appends without clearing first; a null or empty list adds nothing but still refreshes when
     * shouldReload is true.
     */
    fun addItems(items: List<TrolleyItem>?, shouldReload: Boolean = true) {
        if (!items.isNullOrEmpty()) {
            this.items.addAll(items)
        }
        if (shouldReload) {
            notifyDataSetChanged()
        }
    }

    /**
     * Stops running countdowns along with emptying the rows; by default there is no refresh, so a
     * following addItems (which reloads by default) redraws the list.
     */
    fun clearItems(shouldReload: Boolean = false) {
        items.clear()
        cancelAllTimers()
        if (shouldReload) {
            notifyDataSetChanged()
        }
    }

    /**
     * Whether any line can be settled: an empty list, or one holding only sold-out and invalid
     * lines, cannot.
     */
    fun canSettle() = hasPurchasableItem()

    // shop是否是全选的状态
    fun isShopFullySelected(shopId: String) = items.none { !it.isShopItem() && it.itemInfo.shopId == shopId && it.isPurchasable() && !it.selected }

    /**
     * Only purchasable lines change; sold-out and invalid lines keep their flag. The full refresh
     * rebinds each checkbox with its listener detached, so onItemSelectionChanged is not called
     * here.
     */
    fun setAllSelected(select: Boolean) {
        items.forEach {
            if (!it.isShopItem() && it.isPurchasable()) {
                if (it.selected != select) {
                    it.selected = select
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Returns on the first line that is neither a header nor sold-out or invalid; an empty list
     * gives false.
     */
    fun hasPurchasableItem(): Boolean {
        if (items.isEmpty()) {
            return false
        }
        items.forEach {
            if (!it.isShopItem() && it.isPurchasable()) {
                return true
            }
        }
        return false
    }

    /**
     * Covers every non-header line except invalid ones, sold-out included; there is no refresh
     * here, so the caller must redraw the rows.
     */
    fun setAllSelectedEdit(select: Boolean) {
        items.forEach { if (!it.isShopItem() && it.isSelectable()) it.selectedEdit = select }
    }


    /**
     * True when no selectable line lacks the edit flag; an empty list or one with only headers and
     * invalid lines gives true.
     */
    val isAllSelectedEdit get() = items.none { !it.isShopItem() && it.isSelectable() && !it.selectedEdit }

    /**
     * Builds a new list on each read, skipping header rows.
     */
    val selectedItems get() = items.filter { it.selected && !it.isShopItem() }

    /**
     * The full refresh makes each row swap between its normal and its edit checkbox.
     */
    fun setNormalMode(isNormalMode: Boolean) {
        normalMode = isNormalMode
        notifyDataSetChanged()
    }

    val selectedEditItems get() = items.filter { it.selectedEdit && !it.isShopItem() }

    /**
     * Builds one JSON object keyed by line id for the lines ticked in edit mode. For example, a
     * line "123" with count 2 and promotion "p1" gives
     * {"123":{"num":2,"action":"-1","promotionId":"p1"}}. A repeated id keeps only the last line,
     * and no ticked lines give "{}".
     */
    val selectedEditJson: String get() {
        val json = JSONObject()
        for (item in selectedEditItems) {
            val value = JSONObject()
            value.put("num", item.count)
            value.put("action", "-1")
            value.put("promotionId", item.promotionId)
            json.put(item.id, value)
        }

        return json.toString()
    }

    /**
     * Same payload shape as selectedEditJson, but it takes every line whose status is "invalid",
     * whether ticked or not; header rows never have that status, so they never appear.
     */
    val invalidItemsJson: String get() {
        val json = JSONObject()
        for (item in items) {
            if (item.status.equals("invalid")) {
                val value = JSONObject()
                value.put("num", item.count)
                value.put("action", "-1")
                value.put("promotionId", item.promotionId)
                json.put(item.id, value)
            }
        }

        return json.toString()
    }

    /**
     * Header rows count as rows, so positions index straight into items.
     */
    override fun getItemCount() = items.size

    /**
     * Returns null for a position outside the list, which the binder turns into an early return.
     */
    private fun getItem(position: Int) = items.getOrNull(position)

    // 防止重复点击：间隔内的再次点击被忽略，可勾选的控件不受限制
    private inline fun <T : View> T.onSingleClick(delay: Long = 800L, crossinline block: (T) -> Unit) {
        // setOnClickListener replaces any earlier listener, so rebinding a recycled holder does
        // not stack handlers.
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ClickUtil keeps the last accepted click time per view. With the default 800 ms,
            // clicks at 1000 and 1500 run only the first (500 is not above 800), while a click at
            // 1900 runs (900). Ignored clicks do not move the stored time, and Checkable views are
            // never throttled.
            if (currentTimeMillis - ClickUtil.getLastClickTime(this) > delay || this is Checkable) {
                // The time is stored before the block runs, so a block that throws still counts as
                // an accepted click.
                ClickUtil.setLastClickTime(this, currentTimeMillis)
                block(this)
            }
        }
    }

    /**
     * Each view type inflates its own layout without attaching it to the parent; any other view
     * type ends in an exception.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ITEM -> {
                val layoutId = R.layout.trolley_item_layout
                val view = LayoutInflater.from(activity).inflate(layoutId, viewGroup, false)
                return TrolleyItemViewHolder(view)
            }
            TYPE_SHOP -> {
                val layoutId = R.layout.trolley_item_shop_layout
                val view = LayoutInflater.from(activity).inflate(layoutId, viewGroup, false)
                return ShopViewHolder(view)
            }
            TYPE_INVALID -> {
                val layoutId = R.layout.trolley_item_invalid_layout
                val view = LayoutInflater.from(activity).inflate(layoutId, viewGroup, false)
                return InvalidViewHolder(view)
            }
            else -> {
                throw NullPointerException()
            }
        }
    }

    /**
     * Shop header row: a checkbox, the shop name and a coupon button.
     */
    class ShopViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById<View>(R.id.cbShop) as CheckBox
        val shopNameView: TextView = view.findViewById<View>(R.id.tvShopName) as TextView
        val takeCouponView: TextView = view.findViewById<View>(R.id.tvTakeCoupon) as TextView
    }

    /**
     * Invalid-section header: a count label plus actions to clear invalid lines or move them to
     * favorites.
     */
    class InvalidViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val invalidTextView: TextView = view.findViewById<View>(R.id.tvInvalid) as TextView
        val clearInvalidView: TextView = view.findViewById<View>(R.id.tvClearInvalid) as TextView
        val removeFavoriteView: TextView = view.findViewById<View>(R.id.tvRemoveFavorite) as TextView
    }

    /**
     * A type of -1 is a shop header and -2 the invalid-section header; every other value, 0
     * included, is a product line. items.get requires the position to be in range.
     */
    override fun getItemViewType(position: Int): Int {
        if (items.get(position).type == -1)
            return TYPE_SHOP
        if (items.get(position).type == -2)
            return TYPE_INVALID
        return TYPE_ITEM
    }

    /**
     * Cancels every stored timer; the array keeps its entries.
     */
    fun cancelAllTimers() {
        for (i in 0 until countDownTimers.size()) {
            val key = countDownTimers.keyAt(i)
            val countDownTimer = countDownTimers.get(key)
            countDownTimer?.cancel()
        }
    }

    /**
     * Inner so the gift adapter can use the outer activity. Each `!!` requires the layout to
     * contain that id, otherwise construction throws a NullPointerException.
     */
    inner class TrolleyItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView = view
        val dividerNonePromotion: View = view.findViewById<View>(R.id.divider_none_promotion)!!
        val promotionView: View = view.findViewById<View>(R.id.trolleyPromotion)!!
        val promotionType: TextView = view.findViewById<TextView>(R.id.trolleyPromotionType)!!
        val promotionInfo: TextView = view.findViewById<TextView>(R.id.trolleyPromotionInfo)!!
        val promotionAction: TextView = view.findViewById<TextView>(R.id.trolleyPromotionAction)!!
        val checkBoxClicker: View = view.findViewById<View>(R.id.trolleyGoodsCheckBoxClicker)!!
        val checkBox: CheckBox = view.findViewById<CheckBox>(R.id.trolleyGoodsCheckBox)!!
        val editCheckBox: CheckBox = view.findViewById<CheckBox>(R.id.trolleyGoodsEditCheckBox)!!
        val statusView: TextView = view.findViewById<TextView>(R.id.trolleyGoodsStatus)!!
        val slideLayout: SlideLayout = view.findViewById<SlideLayout>(R.id.trolleyGoodsSlideLayout)!!
        val moveToFavoriteView: TextView = view.findViewById<TextView>(R.id.trolleyGoodsMoveToFavorite)!!
        val deleteView: TextView = view.findViewById<TextView>(R.id.trolleyGoodsDelete)!!
        val clicker: View = view.findViewById<View>(R.id.trolleyGoodsClicker)!!
        val imageView: RoundedImageView = view.findViewById<RoundedImageView>(R.id.trolleyGoodsImage)!!
        val stockInfoView: TextView = view.findViewById<TextView>(R.id.trolleyGoodsStockInfo)!!
        val titleView: TextView = view.findViewById<TextView>(R.id.trolleyGoodsTitle)!!
        val typeView: TextView = view.findViewById<TextView>(R.id.trolleyGoodsType)!!
        val countArea: View = view.findViewById<View>(R.id.trolleyGoodsCountArea)!!
        val limitView: TextView = view.findViewById<TextView>(R.id.trolleyGoodsLimit)!!
        val countView: TextView = view.findViewById<TextView>(R.id.trolleyGoodsCount)!!
        val statusInfoView: TextView = view.findViewById<TextView>(R.id.trolleyGoodsStatusInfo)!!
        val priceArea: View = view.findViewById<View>(R.id.trolleyGoodsPriceArea)!!
        val priceView: TextView = view.findViewById<TextView>(R.id.trolleyGoodsPrice)!!
        val marketPriceView: TextView = view.findViewById<TextView>(R.id.trolleyGoodsPriceMarket)!!
        val vipPriceView: TextView = view.findViewById<TextView>(R.id.trolleyGoodsPriceVip)!!
        val counterNumberView: TextView = view.findViewById<TextView>(R.id.trolleyGoodsCounterNumber)!!
        val decreaseView: ImageView = view.findViewById<ImageView>(R.id.trolleyGoodsCounterDecrease)!!
        val increaseView: ImageView = view.findViewById<ImageView>(R.id.trolleyGoodsCounterIncrease)!!
        val giftListView: RecyclerView = view.findViewById<RecyclerView>(R.id.trolleyGoodsGiftList)!!
        val promotionMessageView: TextView = view.findViewById<TextView>(R.id.tvPromotionMessage)!!

        val promotionLayout: View = view.findViewById<View>(R.id.promotionLayout)!!
        val promotionTag: View = view.findViewById<View>(R.id.ivPromotionTag)!!
        val promotionTitleView: TextView = view.findViewById<TextView>(R.id.tvPromotionTitle)!!
        val promotionButton: TextView = view.findViewById<TextView>(R.id.tvPromotionAction)!!
        val countdownView: TextView = view.findViewById<TextView>(R.id.countdownView)!!

        /**
         * The countdown started by the most recent APP_RUSH bind of this holder.
         */
        var timer: CountDownTimer? = null

        val changePromotionLayout: View = view.findViewById<View>(R.id.changePromotionLayout)!!
        val changePromotionView: TextView = view.findViewById<TextView>(R.id.changePromotion)!!

        val bottomDivider1: View = view.findViewById<View>(R.id.divider_bottom1)!!
        val bottomDivider2: View = view.findViewById<View>(R.id.divider_bottom2)!!

        val promotionGiftListView: RecyclerView = view.findViewById<RecyclerView>(R.id.trolleyPromotionGiftList)!!
        /**
         * One gift adapter per holder, reused across binds and refilled for the last product of a
         * promotion.
         */
        val giftAdapter: GiftAdapter2 = GiftAdapter2(activity)

        /**
         * Both inner lists get vertical layout managers and the same divider decoration, with
         * nested scrolling off so they stay inside the outer list's scrolling. giftListView gets a
         * new adapter on each bind, while promotionGiftListView keeps giftAdapter.
         */
        init {
            giftListView.isNestedScrollingEnabled = false
            giftListView.layoutManager = LinearLayoutManager(giftListView.context, LinearLayoutManager.VERTICAL, false)
            giftListView.addItemDecoration(DividerItemDecoration(giftListView.context, 1, 0, DensityUtil2.dpToPx(10)))


            promotionGiftListView.isNestedScrollingEnabled = false
            promotionGiftListView.layoutManager = LinearLayoutManager(promotionGiftListView.context, LinearLayoutManager.VERTICAL, false)
            promotionGiftListView.addItemDecoration(DividerItemDecoration(promotionGiftListView.context, 1, 0, DensityUtil2.dpToPx(10)))

            promotionGiftListView.adapter = giftAdapter
        }
    }

    /**
     * The row's view type selects one of three binders. Because holders are recycled, each binder
     * first resets visibility and detaches listeners, then sets them again from the current item.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (getItemViewType(position)) {
            TYPE_ITEM -> {
                viewHolder as TrolleyItemViewHolder
                item ?: return
                // The last line of a group gets the bottom background and the first bottom
                // divider; other lines get a white background and the second divider.
                if (item.groupLastItem) {
                    viewHolder.bottomDivider1.visibility = View.VISIBLE
                    viewHolder.bottomDivider2.visibility = View.GONE
                    viewHolder.rootView.background = ContextCompat.getDrawable(activity, R.drawable.trolley_item_bottom_background)
                } else {
                    viewHolder.bottomDivider1.visibility = View.GONE
                    viewHolder.bottomDivider2.visibility = View.VISIBLE
                    viewHolder.rootView.background = ContextCompat.getDrawable(activity, R.color.white)
                }

                // Reset because a recycled holder may still show a previous line's promotion
                // header or gift list; the code below only switches them back on.
                viewHolder.promotionView.visibility = View.GONE
                viewHolder.dividerNonePromotion.visibility = View.GONE
                viewHolder.promotionGiftListView.visibility = View.GONE

                promotions?.let { promotions ->
                    var promotion = item.getPromotion(promotions)

                    // The header block needs showPromotion. The gift list block below runs for any
                    // line that found a promotion.
                    promotion?.let { promotion ->
                        if (item.showPromotion) {
                            // 当前有满赠品
                            val isFullGift = "FullGift" == promotion.type && (promotion.hasGiftItems)
                            // 当前有加价购
                            val isAddOnItem = promotion.hasAddonItems
                            // 促销文字
                            val promotionTitle = promotion.promotionTitle
                            // The header becomes visible only with a non-empty title; otherwise it
                            // stays hidden even though the action below is configured.
                            if (!promotionTitle.isNullOrEmpty()) {
                                viewHolder.promotionView.visibility = View.VISIBLE
                                viewHolder.promotionType.text = promotion.tag
                                viewHolder.promotionInfo.text = promotion.promotionTitle
                            }

                            // 多余的选择商品事件
                            if (isAddOnItem || isFullGift) {
                                // The action link appears only for add-on purchases or a
                                // "FullGift" promotion with gift items, with a 6x10 dp arrow on
                                // its right.
                                viewHolder.promotionAction.visibility = View.VISIBLE
                                viewHolder.promotionAction.setText(promotion.desc)

                                val arrow = ContextCompat.getDrawable(activity, R.drawable.trolley_icon_arrow_right)
                                arrow?.setBounds(0, 0, DensityUtil2.dpToPx(6), DensityUtil2.dpToPx(10))
                                viewHolder.promotionAction.setCompoundDrawables(null, null, arrow, null)
                            } else {
                                viewHolder.promotionAction.visibility = View.GONE
                            }
                            // Set even when the action is hidden; it opens the collection page
                            // with the promotion passed as a Serializable extra.
                            viewHolder.promotionAction.onSingleClick {
                                ARouter.getInstance().build("/trolley/collectionActivity")
                                        .withSerializable("promotion", promotion)
                                        .navigation(activity)
                            }
                        }

                        // 显示赠品清单在最后一个商品下方
                        if (promotion.lastProductId == item.id) {
                            // The promotion's last product always gets the first bottom divider,
                            // overriding the choice made from groupLastItem.
                            viewHolder.bottomDivider1.visibility = View.VISIBLE
                            viewHolder.bottomDivider2.visibility = View.GONE

                            val chosenExchangeItems = promotion.chosenExchangeItems
                            val showExchangeProducts = !chosenExchangeItems.isNullOrEmpty()
                            val chosenGiftItems = promotion.chosenGiftItems
                            val showGiftProducts = !chosenGiftItems.isNullOrEmpty()
                            // Exchange items are added before gifts, and the list shows when
                            // either is non-empty; the adapter is cleared first so rows from an
                            // earlier bind do not remain.
                            if (showExchangeProducts || showGiftProducts) {
                                viewHolder.promotionGiftListView.visibility = View.VISIBLE
                                viewHolder.giftAdapter.clear()
                                viewHolder.giftAdapter.addItems(chosenExchangeItems, 1)
                                viewHolder.giftAdapter.addItems(chosenGiftItems, 0, true)
                            } else {
                                viewHolder.promotionGiftListView.visibility = View.GONE
                            }
                        } else {
                            viewHolder.promotionGiftListView.visibility = View.GONE
                        }
                    }

                    // Depends only on the line's flag, once the shared promotion list is present.
                    if (item.showNonePromotionDivider) {
                        viewHolder.dividerNonePromotion.visibility = View.VISIBLE
                    }
                }

                // 标题
                viewHolder.titleView.text = item.itemInfo.title

                // 促销描述
                val message = item.message
                // A non-empty message is parsed as HTML before display.
                if (message.isNullOrEmpty()) {
                    viewHolder.promotionMessageView.visibility = View.GONE
                } else {
                    viewHolder.promotionMessageView.visibility = View.VISIBLE
                    viewHolder.promotionMessageView.text = StringUtils.fromHtml(message)
                }

                // Hidden by default; only a GROUPBUY with a url or an APP_RUSH with time left
                // turns it back on.
                viewHolder.promotionLayout.visibility = View.GONE

                // The line's own promotion, separate from the shared list above; the row click
                // handler below also reads it.
                val promotion = item.promotion
                promotion?.let { promotion ->
                    val type = promotion.type
                    if (!type.isNullOrEmpty()) {
                        // Types other than GROUPBUY and APP_RUSH leave the layout hidden.
                        when (type) {
                            "GROUPBUY" -> {
                                // Group-buy needs a url; the title shows the line's price, and the
                                // button goes to the url through IRedirect.
                                val url = promotion.url
                                if (!url.isNullOrEmpty()) {
                                    viewHolder.promotionLayout.visibility = View.VISIBLE
                                    viewHolder.promotionTag.setBackgroundResource(R.drawable.trolley_promotion_group)
                                    viewHolder.promotionTitleView.text = activity.getString(R.string.trolley_promotion_groupby,
                                            PriceFormatter.formatString(item.itemInfo.price)
                                    )
                                    viewHolder.promotionButton.visibility = View.VISIBLE
                                    viewHolder.countdownView.visibility = View.GONE

                                    val arrow = ContextCompat.getDrawable(activity, R.drawable.trolley_icon_arrow_right)
                                    arrow?.setBounds(0, 0, DensityUtil2.dpToPx(6), DensityUtil2.dpToPx(10))
                                    viewHolder.promotionButton.setCompoundDrawables(null, null, arrow, null)

                                    viewHolder.promotionButton.text = "去拼团"
                                    viewHolder.promotionButton.onSingleClick {
                                        ARouter.getInstance().navigation(IRedirect::class.java).navigate(activity, promotion.url)
                                    }
                                }
                            }
                            "APP_RUSH" -> {
                                // leftTime is taken as seconds, converted to milliseconds with a
                                // one-second tick. For example, 90 starts a 90000 ms countdown
                                // that shows decreasing times through DateFormatter and ends on
                                // "00:00:00". A null value changes nothing, and zero or less shows
                                // the plain title.
                                val leftTime = promotion.leftTime
                                if (leftTime != null) {
                                    if (leftTime > 0L) {
                                        viewHolder.promotionLayout.visibility = View.VISIBLE
                                        viewHolder.promotionTag.setBackgroundResource(R.drawable.trolley_promotion_limit)
                                        viewHolder.promotionTitleView.text = "距限时购结束还剩"
                                        viewHolder.promotionButton.visibility = View.GONE
                                        viewHolder.countdownView.visibility = View.VISIBLE

                                        val timer = object : CountDownTimer(leftTime * 1000, 1000) {
                                            override fun onFinish() {
                                                viewHolder.countdownView.text = "00:00:00"
                                            }

                                            override fun onTick(millisUntilFinished: Long) {
                                                viewHolder.countdownView.text = DateFormatter.format(millisUntilFinished)
                                            }
                                        }.start()

                                        viewHolder.timer = timer
                                        // Keyed by the countdown view's hash code, so each holder
                                        // has at most one entry and a later bind of the same
                                        // holder replaces it.
                                        countDownTimers.put(viewHolder.countdownView.hashCode(), timer)

                                        // Prepends the rush label in red through an HTML font tag,
                                        // overriding the plain title set earlier.
                                        val prefix = "<font color=\"#ff3333\">${activity.getString(R.string.trolley_promotion_rush)}</font>"
                                        val wholeTitle = "$prefix${item.itemInfo.title}"
                                        viewHolder.titleView.text = StringUtils.fromHtml(wholeTitle)
                                    } else {
                                        viewHolder.titleView.text = item.itemInfo.title
                                    }
                                }
                            }
                        }
                    } else {
                        viewHolder.promotionLayout.visibility = View.GONE
                    }
                } ?: run {
                    viewHolder.promotionLayout.visibility = View.GONE
                }

                // The change-promotion link shows only when alternatives exist; the dialog gets
                // them with the line id, the count as a string and the current promotion id.
                val promotionList = item.promotionList
                if (promotionList.isNullOrEmpty()) {
                    viewHolder.changePromotionLayout.visibility = View.GONE
                } else {
                    viewHolder.changePromotionLayout.visibility = View.VISIBLE
                    viewHolder.changePromotionView.visibility = View.VISIBLE
                    viewHolder.changePromotionView.text = "更换促销"
                    viewHolder.changePromotionView.onSingleClick {
                        val changePromotionDialog = ChangePromotionDialog(
                                activity, promotionList, item.id, item.count.toString(), item.promotionId
                        )
                        changePromotionDialog.show()
                    }
                }

                // A larger hit area that flips whichever checkbox the mode uses, which fires that
                // checkbox's listener. Normal mode needs a purchasable line and edit mode a
                // selectable one; other taps do nothing.
                viewHolder.checkBoxClicker.onSingleClick {
                    if (normalMode) {
                        if (!item.isPurchasable()) {
                            return@onSingleClick
                        }
                        viewHolder.checkBox.isChecked = !viewHolder.checkBox.isChecked
                    } else {
                        if (!item.isSelectable()) {
                            return@onSingleClick
                        }
                        viewHolder.editCheckBox.isChecked = !viewHolder.editCheckBox.isChecked
                    }
                }
                // Detached before restoring the state so that setting isChecked from the model
                // does not fire a listener that still refers to the item this holder showed
                // before.
                viewHolder.checkBox.setOnCheckedChangeListener(null)
                viewHolder.checkBox.isChecked = item.selected
                viewHolder.checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        // The model is updated before the listener hears of it, so
                        // onItemSelectionChanged sees the new value.
                        item.selected = isChecked
                        listener?.onItemSelectionChanged(item)
                    }
                })
                viewHolder.editCheckBox.setOnCheckedChangeListener(null)
                viewHolder.editCheckBox.isChecked = item.selectedEdit
                // Records this line's edit flag and passes that single new value to
                // onEditAllSelectedChanged.
                viewHolder.editCheckBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        item.selectedEdit = isChecked
                        listener?.onEditAllSelectedChanged(isChecked)
                    }
                })
                // The slide menu is closed before the listener acts, so the row is not left open.
                viewHolder.moveToFavoriteView.onSingleClick {
                    viewHolder.slideLayout.close()
                    listener?.onMoveToFavorite(item)
                }
                viewHolder.deleteView.onSingleClick {
                    viewHolder.slideLayout.close()
                    listener?.onDeleteItem(item)
                }
                // A group-buy line with a url opens that url; every other line opens the product
                // page with itemInfo.id.
                viewHolder.clicker.onSingleClick {
                    promotion?.let {
                        if (!promotion.type.isNullOrEmpty() && promotion.type.equals("GROUPBUY")) {
                            val url = promotion.url
                            if (!url.isNullOrEmpty()) {
                                ARouter.getInstance().navigation(IRedirect::class.java).navigate(activity, promotion.url)
                                return@onSingleClick
                            }
                        }
                    }

                    ARouter.getInstance()
                            .build("/product/product")
                            .withString("id", item.itemInfo.id)
                        .navigation(activity)
                }
                // Caches the source image data, shows placeholder and error images, rounds corners
                // by spacing_4 and disables the fade.
                Glide.with(activity)
                    .load(item.itemInfo.image)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.default_loading_product_image)
                    .error(R.drawable.default_loading_product_image_error)
                    .transform(RoundedCornersTransformation(activity.resources.getDimensionPixelSize(R.dimen.spacing_4)))
                    .dontAnimate()
                    .into(viewHolder.imageView)
                // Sold-out lines show only the edit checkbox, and only in edit mode, so they can
                // be removed but not checked out; the counter, prices, gifts and change-promotion
                // link are hidden.
                if ("soldout" == item.status) {
                    if (normalMode) {
                        viewHolder.editCheckBox.visibility = View.GONE
                    } else {
                        viewHolder.editCheckBox.visibility = View.VISIBLE
                    }
                    viewHolder.changePromotionLayout.visibility = View.GONE
                    viewHolder.checkBox.visibility = View.GONE
                    viewHolder.statusView.visibility = View.GONE
                    viewHolder.statusInfoView.visibility = View.GONE
                    viewHolder.countArea.visibility = View.GONE
                    viewHolder.giftListView.visibility = View.GONE
                    viewHolder.priceArea.visibility = View.GONE
                } else if ("invalid" == item.status) {
                    viewHolder.changePromotionLayout.visibility = View.GONE
                    viewHolder.editCheckBox.visibility = View.GONE
                    viewHolder.checkBox.visibility = View.GONE
                    viewHolder.statusView.visibility = View.VISIBLE
                    viewHolder.statusView.setText(R.string.invalid)
                    viewHolder.statusInfoView.visibility = View.VISIBLE
                    viewHolder.countArea.visibility = View.GONE
                    viewHolder.giftListView.visibility = View.GONE
                    viewHolder.priceArea.visibility = View.GONE
                } else {
                    if (normalMode) {
                        viewHolder.checkBox.visibility = View.VISIBLE
                        viewHolder.editCheckBox.visibility = View.GONE
                    } else {
                        viewHolder.checkBox.visibility = View.GONE
                        viewHolder.editCheckBox.visibility = View.VISIBLE
                    }
                    viewHolder.statusView.visibility = View.GONE
                    viewHolder.statusInfoView.visibility = View.GONE
                    viewHolder.countArea.visibility = View.VISIBLE
                    // INVISIBLE rather than GONE keeps the limit text's space, so the layout does
                    // not shift between lines with and without a limit.
                    if (item.itemInfo.buyerRestrict > 0) {
                        viewHolder.limitView.visibility = View.VISIBLE
                        viewHolder.limitView.text = activity.getString(R.string.buy_limit, item.itemInfo.buyerRestrict)
                    } else {
                        viewHolder.limitView.visibility = View.INVISIBLE
                    }
                    // 赠品
                    if (item.gifts.isNullOrEmpty()) {
                        // Each bind creates a fresh GiftAdapter, multiplied by the current count.
                        viewHolder.giftListView.visibility = View.GONE
                    } else {
                        viewHolder.giftListView.visibility = View.VISIBLE
                        viewHolder.giftListView.adapter = GiftAdapter(activity, item.count, item.gifts)
                    }
                    // Current price always shows; the market and VIP prices are shown or hidden by
                    // the comparisons below.
                    viewHolder.priceArea.visibility = View.VISIBLE
                    // 商品现价
                    viewHolder.priceView.text = activity.getString(R.string.price, PriceFormatter.formatString(item.itemInfo.price))
                    // 市场价
                    viewHolder.marketPriceView.visibility = if (StringUtils.isEmptyOrPlaceholder(item.itemInfo.priceMarket)
                        || !StringUtils.isFloatLessThan(item.itemInfo.price, item.itemInfo.priceMarket)
                    ) {
                        // The market price is hidden when empty or a placeholder, or when the
                        // current price is not below it; for example, 99 against 129 shows 129
                        // struck through.
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    // Assigning the flags replaces all paint flags with strike-through and
                    // anti-alias.
                    if (viewHolder.marketPriceView.visibility == View.VISIBLE) {
                        viewHolder.marketPriceView.text = activity.resources.getString(R.string.price, PriceFormatter.formatString(item.itemInfo.priceMarket))
                        viewHolder.marketPriceView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    }
                    // Vipt特惠
                    viewHolder.vipPriceView.visibility = if (StringUtils.isEmptyOrPlaceholder(item.itemInfo.vipPrice)
                        || !StringUtils.isFloatLessThan(item.itemInfo.vipPrice, item.itemInfo.price)
                    ) {
                        // The VIP price is hidden when empty or a placeholder, or when it is not
                        // below the current price.
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    if (viewHolder.vipPriceView.visibility == View.VISIBLE) {
                        viewHolder.vipPriceView.text = activity.resources.getString(R.string.price, PriceFormatter.formatString(item.itemInfo.vipPrice))
                    }
                    // At most one of the two extra prices stays; for example, price 100, market
                    // 120 and VIP 90 give 90 < 120, so the market price is hidden and the VIP
                    // price shown.
                    if (viewHolder.marketPriceView.visibility == View.VISIBLE && viewHolder.vipPriceView.visibility == View.VISIBLE) {
                        if (StringUtils.isFloatLessThan(item.itemInfo.vipPrice, item.itemInfo.priceMarket)) {
                            viewHolder.marketPriceView.visibility = View.GONE
                        } else {
                            viewHolder.vipPriceView.visibility = View.GONE
                        }
                    }

                    // Tapping the number opens BuyNumberDialog for direct entry.
                    viewHolder.counterNumberView.text = String.format("%d", item.count)
                    viewHolder.counterNumberView.onSingleClick {
                        BuyNumberDialog(activity, item).show()
                    }

                    // Minus is disabled at a count of 1, so the count cannot go below 1 from here.
                    viewHolder.decreaseView.isEnabled = item.count > 1
                    // The cap is the server limit or 200 if there is none, lowered further by any
                    // buyer restriction. For example, no server limit and a restriction of 5 give
                    // min(200, 5) = 5, so plus is disabled at 5. The value is captured at bind
                    // time.
                    var maxCount: Int = item.maxInputItemNum ?: 200
                    if (item.itemInfo.buyerRestrict > 0) {
                        maxCount = Math.min(maxCount, item.itemInfo.buyerRestrict)
                    }
                    viewHolder.increaseView.isEnabled = item.count < maxCount

                    // Does not change item.count itself; it redraws the buttons, counter and gift
                    // multiplier from the current count and leaves the change to onCountChanged
                    // with false.
                    viewHolder.decreaseView.onSingleClick {
                        viewHolder.decreaseView.isEnabled = item.count > 1
                        viewHolder.increaseView.isEnabled = item.count < maxCount
                        viewHolder.counterNumberView.text = String.format("%d", item.count)
                        viewHolder.countView.text = String.format("x %d", item.count)
                        val adapter = viewHolder.giftListView.adapter
                        if (adapter is GiftAdapter) {
                            adapter.setMultiplier(item.count)
                            adapter.notifyDataSetChanged()
                        }

                        // Ticking the checkbox fires its listener, so onItemSelectionChanged is
                        // reported before onCountChanged.
                        if (!viewHolder.checkBox.isChecked) {
                            viewHolder.checkBox.isChecked = true
                        }

                        listener?.onCountChanged(item, false)
                    }

                    // Same as minus, but reports true to onCountChanged.
                    viewHolder.increaseView.onSingleClick {
                        viewHolder.decreaseView.isEnabled = item.count > 1
                        viewHolder.increaseView.isEnabled = item.count < maxCount
                        viewHolder.counterNumberView.text = String.format("%d", item.count)
                        viewHolder.countView.text = String.format("x %d", item.count)
                        val adapter = viewHolder.giftListView.adapter
                        if (adapter is GiftAdapter) {
                            adapter.setMultiplier(item.count)
                            adapter.notifyDataSetChanged()
                        }

                        if (!viewHolder.checkBox.isChecked) {
                            viewHolder.checkBox.isChecked = true
                        }

                        listener?.onCountChanged(item, true)
                    }
                }
                // The "x n" label is filled in but kept hidden.
                viewHolder.countView.text = String.format("x %d", item.count)
                viewHolder.countView.visibility = View.GONE
                // The specification line hides when the text is empty.
                if (item.itemInfo.specification.isEmpty()) {
                    viewHolder.typeView.visibility = View.GONE
                } else {
                    viewHolder.typeView.visibility = View.VISIBLE
                    viewHolder.typeView.setText(item.itemInfo.specification)
                }
                // A stock message from the item wins; without one, sold-out and invalid lines get
                // their fixed status labels, and other lines hide the field.
                if (!item.stockMessage.isNullOrEmpty()) {
                    viewHolder.stockInfoView.visibility = View.VISIBLE
                    viewHolder.stockInfoView.setText(item.stockMessage)
                } else {
                    if ("soldout" == item.status) {
                        viewHolder.stockInfoView.visibility = View.VISIBLE
                        viewHolder.stockInfoView.setText("无货")
                    } else if ("invalid" == item.status) {
                        viewHolder.stockInfoView.visibility = View.VISIBLE
                        viewHolder.stockInfoView.setText("失效")
                    } else {
                        viewHolder.stockInfoView.visibility = View.GONE
                    }
                }
            }
            // The shop checkbox is hidden. Its state mirrors isShopFullySelected and is set with
            // the listener detached; a change marks the header row and passes to setShopSelected.
            TYPE_SHOP -> {
                viewHolder as ShopViewHolder
                item ?: return
                viewHolder.checkBox.visibility = View.GONE
                viewHolder.checkBox.setOnCheckedChangeListener(null)
                viewHolder.checkBox.isChecked = isShopFullySelected(item.itemInfo.shopId)
                viewHolder.checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        item.selected = isChecked
                        setShopSelected(isChecked, item.itemInfo.shopId)
                    }
                })
                viewHolder.shopNameView.text = item.itemInfo.shopName
                // Records a statistics page-end event before opening the coupon dialog for this
                // shop id.
                viewHolder.takeCouponView.onSingleClick {
                    ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(activity, "cart_receive_coupons")
                    TakeCouponDialog(activity, "shopId", item.itemInfo.shopId, TrolleyUrls.couponsInfo).show()
                }
            }
            // The count label, and the clear and move-to-favorites actions, each show a toast and
            // then call the listener.
            TYPE_INVALID -> {
                viewHolder as InvalidViewHolder
                item ?: return
                val invalidString = if(invalidCount != 0) invalidCount.toString() else ""
                viewHolder.invalidTextView.text = activity.getString(R.string.trolley_invalid_with_count, invalidString)
                viewHolder.clearInvalidView.onSingleClick {
                    toastShort("清空失效商品")
                    listener?.onClearInvalid()
                }
                viewHolder.removeFavoriteView.onSingleClick {
                    toastShort("移入收藏")
                    listener?.onMoveInvalidToFavorite()
                }
            }
        }
    }

    /**
     * Finds the first shop with a matching id and sets `selected` on every line in that shop's
     * list whose flag differs, then refreshes once and stops. No matching shop, or an empty list,
     * changes nothing and does not refresh.
     */
    private fun setShopSelected(isChecked: Boolean, shopId: String) {
        if(!shops.isNullOrEmpty()){
            shops.forEach { shop ->
                if(shop.shopId.equals(shopId)){
                    val shopTrolleyList =  shop.shopTrolleyList
                    items.forEach{ item ->
                        if(item.selected != isChecked && shopTrolleyList.contains(item)){
                            item.selected = isChecked
                        }
                    }
                    notifyDataSetChanged()
                    return
                }
            }
        }
    }

    /**
     * Callbacks the hosting screen implements; the adapter only reports events here and does not
     * remove or recount lines itself.
     */
    interface OnTrolleyListener {
        fun onItemSelectionChanged(item: TrolleyItem)

        /**
         * increase is true from the plus button and false from the minus button; item.count is
         * unchanged when this is called.
         */
        fun onCountChanged(item: TrolleyItem, increase: Boolean)

        /**
         * Receives the new edit flag of the one line that changed.
         */
        fun onEditAllSelectedChanged(isSelected: Boolean)

        fun onDeleteItem(item: TrolleyItem)

        fun onMoveToFavorite(item: TrolleyItem)

        /**
         * Called from the invalid-section header after its toast.
         */
        fun onClearInvalid()

        fun onMoveInvalidToFavorite()
    }

}
