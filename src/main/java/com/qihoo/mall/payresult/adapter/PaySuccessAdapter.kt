/*
 * Drives a RecyclerView for a payment-result screen: position 0 is always a header that shows the
 * order amount, id and time, a notice bar, two buttons and an ad layout, and every later position
 * shows one product. Callers push the order and notice through setOrderAndNotice and append
 * products through addProducts, and each call decides whether to trigger a full refresh. Clicks on
 * the two header buttons go to the single View.OnClickListener. Product clicks go to
 * OnItemClickListener along with the adapter position. headerView exposes the sticky layout
 * captured when the header holder is inflated.
 */
package com.qihoo.mall.payresult.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.DateFormatter
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.ClickUtil.getLastClickTime
import com.qihoo.frame.utils.util.ClickUtil.setLastClickTime
import com.qihoo.frame.utils.util.ClickUtil.setSingleClickListener
import com.qihoo.mall.ads.ui.AdsLayout
import com.qihoo.mall.common.ui.notice.NoticeBar
import com.qihoo.mall.data.notice.Notice
import com.qihoo.mall.data.order.OrderForPay
import com.qihoo.mall.data.product.SimpleProductE
import com.qihoo.mall.payresult.R

class PaySuccessAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When this is null, binding leaves the header's amount, id and time views as inflated.
     */
    private var orderForPay: OrderForPay? = null

    private var notice: Notice? = null

    private var clickListener: View.OnClickListener? = null

    private var itemClickListener: OnItemClickListener? = null

    private val products: MutableList<SimpleProductE> = mutableListOf()

    /**
     * Null until the header holder is created; it is replaced whenever a new header holder is
     * inflated.
     */
    var headerView: View? = null
        private set

    fun setClickListener(clickListener: View.OnClickListener) {
        this.clickListener = clickListener
    }

    /**
     * Both values are overwritten even when null; with notifyUpdate false they appear only at the
     * next bind.
     */
    fun setOrderAndNotice(orderForPay: OrderForPay?, notice: Notice?, notifyUpdate: Boolean) {
        this.orderForPay = orderForPay
        this.notice = notice
        if (notifyUpdate) {
            notifyDataSetChanged()
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        itemClickListener = onItemClickListener
    }

    /**
     * Appends and never clears, so duplicates are kept; a null or empty list adds nothing but
     * still refreshes when notifyUpdate is true.
     */
    fun addProducts(products: List<SimpleProductE>?, notifyUpdate: Boolean) {
        if (!products.isNullOrEmpty()) {
            this.products.addAll(products)
        }
        if (notifyUpdate) {
            notifyDataSetChanged()
        }
    }

    // One header row followed by the products
    override fun getItemCount(): Int {
        return products.size + 1
    }

    // 1 is the header at position 0, 0 is a product
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                val viewHolder = holder as ProductViewHolder
                // Positions are offset by the header, so position 3 reads products[2].
                val product = getProduct(position)
                product?.let { p ->
                    val images = p.images
                    // With no images, no image load is started and the row's old picture is cleared.
                    if (!images.isNullOrEmpty()) {
                        // Only the first image URL is loaded, decoded as a bitmap.
                        Glide.with(this.context).asBitmap().load(images.getOrNull(0)).into(viewHolder.image)
                    } else {
                        Glide.with(this.context).clear(viewHolder.image)
                    }
                    viewHolder.title.text = p.title
                    viewHolder.price.text = this.context.getString(R.string.price, PriceFormatter.formatString(p.price))
                    // A null or empty market price hides that view instead of showing a formatted
                    // blank.
                    if (p.marketPrice.isNullOrEmpty()) {
                        viewHolder.marketPrice.visibility = View.GONE
                    } else {
                        viewHolder.marketPrice.visibility = View.VISIBLE
                        viewHolder.marketPrice.text = this.context.getString(R.string.price, PriceFormatter.formatString(p.marketPrice))
                    }
                    val view = viewHolder.view
                    // Ignores repeated clicks within 800 ms
                    view.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val currentTime = System.currentTimeMillis()
                            val lastClickTime = getLastClickTime(view)
                            // The last click time is stored per view through ClickUtil; clicks at
                            // 1000 ms and then 1500 ms differ by 500, which is not over 800, so
                            // the second is dropped. Checkable views skip the check entirely.
                            if (currentTime - lastClickTime > 800 || view is Checkable) {
                                setLastClickTime(view, currentTime)
                                // The position passed is the adapter position, so the first
                                // product arrives as 1, not 0.
                                itemClickListener?.onItemClick(p, position)
                            }
                        }
                    })
                }
            }

            1 -> {
                val viewHolder = holder as HeaderViewHolder
                viewHolder.noticeBar.setNotice(notice)
                orderForPay?.let {
                    viewHolder.amount.text = it.totalMoney
                    viewHolder.orderId.text = it.orderId
                    val orderTime = it.orderTime
                    // A missing or zero timestamp hides both the time and its label, so neither
                    // shows alone.
                    if (orderTime == null || orderTime == 0L) {
                        viewHolder.orderTime.visibility = View.GONE
                        viewHolder.orderTimeTip.visibility = View.GONE
                    } else {
                        viewHolder.orderTime.visibility = View.VISIBLE
                        viewHolder.orderTimeTip.visibility = View.VISIBLE
                        viewHolder.orderTime.text = DateFormatter.formatTime(orderTime)
                    }
                }
                // Both buttons share one listener, which must tell them apart by the clicked view.
                setSingleClickListener(viewHolder.toHome, clickListener)
                setSingleClickListener(viewHolder.toOrder, clickListener)
                // The source is set before loadAds, and both calls repeat on every header bind.
                viewHolder.adsLayout.setSource(2)
                viewHolder.adsLayout.loadAds("adset_payresult")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than 0 or 1 yields null, and the !! below then throws a
        // NullPointerException.
        val holder: RecyclerView.ViewHolder? = when (viewType) {
            0 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.common_product_item, parent, false)
                ProductViewHolder(view)
            }

            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.pay_success_section_header, parent, false)
                val viewHolder = HeaderViewHolder(view)
                // Captures the sticky part of the header so callers can read it through
                // headerView.
                this.headerView = viewHolder.stickyLayout
                viewHolder
            }

            else -> null
        }
        return holder!!
    }

    /**
     * Requires position of at least 1; position 0 would index -1 and throw.
     */
    private fun getProduct(position: Int): SimpleProductE? {
        return products[position - 1]
    }

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val view: View = view

        val image: ImageView = view.findViewById<View>(R.id.ivProduct) as ImageView

        val title: TextView = view.findViewById<View>(R.id.tvTitle) as TextView

        val price: TextView = view.findViewById<View>(R.id.tvPrice) as TextView

        val marketPrice: TextView = view.findViewById<View>(R.id.tvPriceMarket) as TextView
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val noticeBar = view.findViewById<NoticeBar>(R.id.payNoticeBar)

        val amount: TextView = view.findViewById<View>(R.id.tvAmount) as TextView

        val orderId: TextView = view.findViewById<View>(R.id.tvOrderId) as TextView

        val orderTime: TextView = view.findViewById<View>(R.id.tvOrderTime) as TextView

        val orderTimeTip: TextView = view.findViewById<View>(R.id.tvOrderTimeTip) as TextView

        val toOrder: TextView = view.findViewById<View>(R.id.tvToOrder) as TextView

        val toHome: TextView = view.findViewById<View>(R.id.tvToHome) as TextView

        val adsLayout: AdsLayout = view.findViewById<View>(R.id.layoutAds) as AdsLayout

        val stickyLayout: RelativeLayout = view.findViewById<View>(R.id.layoutSticky) as RelativeLayout
    }

    /**
     * Receives the tapped product and its adapter position after the 800 ms click throttle.
     */
    interface OnItemClickListener {

        fun onItemClick(product: SimpleProductE?, position: Int)
    }

    companion object
}
