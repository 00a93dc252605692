/*
 * Fills a RecyclerView with one header row for a single rush item, one row per appended search
 * result, and one trailing footer row that shows either a loading view or an end-of-list view.
 * Position 0 is the header, positions 1 to results.size map to results[position - 1], and the last
 * position is the footer, so getItemCount, getItemViewType and getResult all depend on this
 * one-row offset. Callers set the rush item, append or clear results and toggle loading. Header
 * taps are routed through ARouter, and product taps go to the registered OnItemClickListener.
 */
package com.qihoo.mall.rush.adapter

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.data.rush.RushItem
import com.qihoo.mall.data.search.SearchResult
import com.qihoo.mall.rush.R

/**
 * The context is used for inflating layouts, loading images with Glide, reading resources and
 * starting navigation.
 */
class RushItemAdapter(private var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * These view-type codes come from getItemViewType and are switched on in both
         * onCreateViewHolder and onBindViewHolder.
         */
        const val HEADER_ITEM_VIEW = 0
        const val PRODUCT_ITEM_VIEW = 1
        const val FOOTER_VIEW = 2

    }

    interface OnItemClickListener {
        fun onItemClick(result: SearchResult, position: Int)
    }

    /**
     * When this is null, the header row is still created but none of its views are filled.
     */
    private var rushItem: RushItem? = null
    private var itemClickListener: OnItemClickListener? = null
    /**
     * Holds the most recently bound header holder, so setSuggestTitleVisible can reach it. It
     * stays null until the header has been bound once.
     */
    private var headerViewHolder: HeaderViewHolder? = null
    private val results = mutableListOf<SearchResult>()
    private var loading = false
    /**
     * One shared instance handles both the header container and the header button, telling them
     * apart by view id.
     */
    private val clickListener = ItemClickListener()

    /**
     * Stores the item without notifying, so the header only shows it after the next bind or
     * refresh.
     */
    fun setRushItem(item: RushItem?) {
        this.rushItem = item
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener) {
        this.itemClickListener = onItemClickListener
    }

    /**
     * A null or empty list adds nothing, but notify = true still triggers a full refresh.
     */
    fun appendResults(results: List<SearchResult>?, notify: Boolean) {
        if (!results.isNullOrEmpty()) {
            this.results.addAll(results)
        }
        if (notify) {
            this.notifyDataSetChanged()
        }
    }

    /**
     * Refreshes only when loading turns off. Turning it on shows the loading footer only after
     * some later refresh rebinds the footer.
     */
    fun setLoading(loading: Boolean) {
        this.loading = loading
        if (!this.loading) {
            this.notifyDataSetChanged()
        }
    }

    fun isLoading(): Boolean {
        return this.loading
    }

    fun clearResults(notify: Boolean) {
        this.results.clear()
        if (notify) {
            this.notifyDataSetChanged()
        }
    }

    /**
     * Acts directly on the stored header view and is not remembered. Before the first header bind
     * it does nothing, and a newly created header holder shows whatever its layout sets.
     */
    fun setSuggestTitleVisible(visible: Boolean) {
        this.headerViewHolder?.suggestTitle?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Subtracts one to skip the header row. For example, position 1 reads results[0]. Valid only
     * for positions 1 to results.size.
     */
    private fun getResult(position: Int): SearchResult {
        return this.results[position - 1]
    }

    /**
     * Returns without navigating when url is null or empty. A url containing "/shop/item" opens
     * the product route, with businessId passed as "id". Any other url is handed to the IRedirect
     * service.
     */
    private fun navigateTo(businessId: String?, url: String?) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        // TextUtils.isEmpty returned false above, so url is non-null at this point.
        if (url!!.contains("/shop/item")) {
            ARouter.getInstance().build("/product/product")
                    .withString("id",businessId)
                    .navigation(this.context)
        } else {
            ARouter.getInstance().navigation(IRedirect::class.java).navigate(this.context, url)
        }
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each lookup throws at construction if the inflated header layout lacks that id.
         */
        val container: LinearLayout = view.findViewById<LinearLayout>(R.id.llHeader)!!
        val productImage: ImageView = view.findViewById<ImageView>(R.id.ivProduct)!!
        val tagImage: ImageView = view.findViewById<ImageView>(R.id.ivTag)!!
        val title: TextView = view.findViewById<TextView>(R.id.tvTitle)!!
        val subTitle: TextView = view.findViewById<TextView>(R.id.tvSubTitle)!!
        val promotionPrice: TextView = view.findViewById<TextView>(R.id.tvPromotionPrice)!!
        val salePrice: TextView = view.findViewById<TextView>(R.id.tvSalePrice)!!
        val rushOutButton: Button = view.findViewById<Button>(R.id.btnRushOut)!!
        val rushCount: TextView = view.findViewById<TextView>(R.id.tvRushCount)!!
        val suggestTitle: TextView = view.findViewById<TextView>(R.id.tvSuggestTitle)!!
    }

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The casts fail at construction if an id is missing from the product layout or the view
         * has a different type.
         */
        val container: View = view.findViewById<View>(R.id.llItem) as View
        val image: ImageView = view.findViewById<View>(R.id.ivPic) as ImageView
        val tag: TextView = view.findViewById<View>(R.id.tvTag) as TextView
        val title: TextView = view.findViewById<View>(R.id.tvTitle) as TextView
        val priceSale: TextView = view.findViewById<View>(R.id.tvPriceSale) as TextView
        val priceMarket: TextView = view.findViewById<View>(R.id.tvPriceMarket) as TextView
        val priceVip: TextView = view.findViewById<View>(R.id.tvPriceVip) as TextView
        val noProduct: TextView = view.findViewById<View>(R.id.tvNoProduct) as TextView
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The footer holds two alternative views, and onBindViewHolder shows exactly one of them.
         */
        val moreFootView: LinearLayout = view.findViewById<LinearLayout>(R.id.more_foot_view)!!
        val nothingFootView: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.nothing_foot_view)!!
    }

    override fun getItemCount(): Int {
        // Both branches come to results.size + 2, one header plus one footer. For example, 0
        // results gives 2 rows, and 3 results gives 5 rows.
        return if (this.results.size == 0) 2 else this.results.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> HEADER_ITEM_VIEW
            // With 3 results, positions 1 to 3 are products and position 4 is the footer. The
            // position <= 0 test can only match negative positions, because position 0 was handled
            // above.
            position <= 0 || position >= this.results.size + 1 -> FOOTER_VIEW
            else -> PRODUCT_ITEM_VIEW
        }
    }


    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            HEADER_ITEM_VIEW -> {
                val headerViewHolder = viewHolder as HeaderViewHolder
                // Kept so that setSuggestTitleVisible can change this holder's title later.
                this.headerViewHolder = headerViewHolder
                this.rushItem?.let {
                    Glide.with(this.context)
                            .asBitmap()
                            .placeholder(R.drawable.default_loading_product_image)
                            .error(R.drawable.default_loading_product_image_error)
                            .load(it.image?.url)
                            .into(headerViewHolder.productImage)
                    // The tag image is only loaded and made visible when the tag is non-empty.
                    if (!TextUtils.isEmpty(it.tag)) {
                        headerViewHolder.tagImage.visibility = View.VISIBLE
                        Glide.with(this.context)
                                .asBitmap()
                                .load(it.tag)
                                .into(headerViewHolder.tagImage)
                    }
                    headerViewHolder.title.text = it.title
                    headerViewHolder.subTitle.text = it.summaryTitle
                    // A soldOut value of 1 switches the button to its sold-out label ("抢光啦"), grey
                    // background and white text. Any other value gives the "原价购买" label, white
                    // background and red text.
                    val soldOut = it.soldOut == 1
                    headerViewHolder.rushOutButton.text = if (!soldOut) "原价购买" else "抢光啦"
                    headerViewHolder.rushOutButton.setBackgroundResource(if (!soldOut) R.drawable.rush_shape_hall_white_normal else R.drawable.shape_round2_grey)
                    headerViewHolder.rushOutButton.setTextColor(context.resources.getColor(if (!soldOut) R.color.red9 else R.color.white))
                    headerViewHolder.promotionPrice.text = it.price
                    // The market price is shown only when isFloatLessThan(price, marketPrice)
                    // holds. For example, a price of "9.9" against a market price of "19.9" shows
                    // it.
                    headerViewHolder.salePrice.visibility = if (StringUtils.isFloatLessThan(it.price, it.marketPrice)) View.VISIBLE else View.GONE
                    headerViewHolder.salePrice.text = context.getString(R.string.price, PriceFormatter.formatString(this.rushItem?.marketPrice))
                    headerViewHolder.salePrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    // This replaces the flags set on the line above, so the final flags are
                    // strike-through plus anti-alias.
                    headerViewHolder.salePrice.paint.flags = (Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
                    headerViewHolder.rushCount.text = this.rushItem!!.progress?.info
                    // Both header targets go through ClickUtil's single-click wrapper to the
                    // shared ItemClickListener.
                    ClickUtil.setSingleClickListener(headerViewHolder.container, this.clickListener)
                    ClickUtil.setSingleClickListener(headerViewHolder.rushOutButton, this.clickListener)
                }
            }
            PRODUCT_ITEM_VIEW -> {
                val productViewHolder = viewHolder as ProductViewHolder
                val result = this.getResult(position)
                result?.let {
                    Glide.with(this.context)
                            .asBitmap()
                            .load(it.image)
                            .into(productViewHolder.image)
                    productViewHolder.title.text = StringUtils.fromHtml(it.title)
                    productViewHolder.priceSale.text = PriceFormatter.formatString(it.price)
                    // The market price is shown only when it is a real value and higher than the
                    // sale price.
                    productViewHolder.priceMarket.visibility = if (!StringUtils.isEmptyOrPlaceholder(it.marketPrice) && StringUtils.isFloatLessThan(it.price, it.marketPrice)) View.VISIBLE else View.GONE
                    if (productViewHolder.priceMarket.visibility == View.VISIBLE) {
                        productViewHolder.priceMarket.text = this.context.resources.getString(R.string.price, PriceFormatter.formatString(it.marketPrice))
                        productViewHolder.priceMarket.paint.flags = (Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
                    }
                    // The VIP price is shown only when it is a real value and lower than the sale
                    // price.
                    productViewHolder.priceVip.visibility = if (!StringUtils.isEmptyOrPlaceholder(it.vipPrice) && StringUtils.isFloatLessThan(it.vipPrice, it.price)) View.VISIBLE else View.GONE
                    if (productViewHolder.priceVip.visibility == View.VISIBLE) {
                        productViewHolder.priceVip.text = this.context.resources.getString(R.string.price, PriceFormatter.formatString(it.vipPrice))
                    }
                    //如果原价和vip价格同时存在显示较低的
                    if (productViewHolder.priceMarket.visibility == View.VISIBLE && productViewHolder.priceVip.visibility == View.VISIBLE) {
                        // This keeps whichever of the two prices is lower. For example, with price
                        // 100, market 120 and VIP 90, VIP is below market, so the market price is
                        // hidden and 90 is shown.
                        val gone = if (StringUtils.isFloatLessThan(it.vipPrice, it.marketPrice)) productViewHolder.priceMarket else productViewHolder.priceVip
                        gone.visibility = View.GONE
                    }

                    // A stock of zero or below shows the no-product label.
                    productViewHolder.noProduct.visibility = if (it.stock > 0) View.GONE else View.VISIBLE

                    // The tag text is computed once here to test for emptiness and again below to
                    // set the text.
                    val empty = it.tag(this.context).isNullOrEmpty()
                    productViewHolder.tag.run {
                        if (empty) {
                            this.visibility = View.GONE
                        } else {
                            this.visibility = View.VISIBLE
                            this.text = it.tag(this@RushItemAdapter.context)
                        }
                    }

                    productViewHolder.container.setOnClickListener { _ ->
                        // Ignore repeated clicks within 800 ms
                        val currentTime = System.currentTimeMillis()
                        val last = ClickUtil.getLastClickTime(productViewHolder.container)
                        // The last-click time is stored per view by ClickUtil. For example, if the
                        // last click was at 1000 ms, a click at 1500 ms is dropped, while one at
                        // 1900 ms passes and becomes the new last time. Checkable views skip this
                        // check.
                        if (currentTime - last <= 800 && productViewHolder.container !is Checkable) {
                            return@setOnClickListener
                        }
                        ClickUtil.setLastClickTime(productViewHolder.container, currentTime)
                        // Reports the position captured at bind time, together with the result
                        // bound to this row.
                        this.itemClickListener?.onItemClick(result, position)
                    }
                }

            }
            FOOTER_VIEW ->{
                val footerViewHolder = viewHolder as FooterViewHolder
                // The footer shows the "more" view while loading and the "nothing" view otherwise.
                if (loading) {
                    footerViewHolder.moreFootView.visibility = View.VISIBLE
                    footerViewHolder.nothingFootView.visibility = View.GONE
                } else {
                    footerViewHolder.moreFootView.visibility = View.GONE
                    footerViewHolder.nothingFootView.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // An unknown viewType yields null, which makes the holder!! below throw.
        val holder: RecyclerView.ViewHolder? = when (viewType) {
            HEADER_ITEM_VIEW -> {
                val view = LayoutInflater.from(this.context).inflate(R.layout.rush_out_item_header, viewGroup, false)
                HeaderViewHolder(view)
            }
            PRODUCT_ITEM_VIEW -> {
                val view = LayoutInflater.from(this.context).inflate(R.layout.rush_out_item_product, viewGroup, false)
                ProductViewHolder(view)
            }
            FOOTER_VIEW -> {
                val view = LayoutInflater.from(this.context).inflate(R.layout.common_list_footer_view, viewGroup, false)
                FooterViewHolder(view)
            }
            else -> null
        }
        return holder!!
    }

    /**
     * Both header ids navigate with the current rushItem's id and url. It is attached only while
     * binding a non-null rushItem.
     */
    private inner class ItemClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.llHeader -> {
                    this@RushItemAdapter.navigateTo(this@RushItemAdapter.rushItem!!.id, this@RushItemAdapter.rushItem!!.url)
                }
                R.id.btnRushOut -> {
                    this@RushItemAdapter.navigateTo(this@RushItemAdapter.rushItem!!.id, this@RushItemAdapter.rushItem!!.url)
                }
                else -> {
                }
            }
        }
    }

}
