/*
 * Feeds a RecyclerView with exchange orders followed by one footer row, and a loading flag decides
 * whether the footer shows its more view or its nothing view. Callers fill the list through
 * appendItems and clearItems and change the footer through setLoading. getItemViewType marks the
 * row just past the last order as the footer, and both onCreateViewHolder and onBindViewHolder
 * branch on that type. Each order row builds its own ExchangeProductAdapter for its nested product
 * list. Tapping an order opens the exchange detail route with the order id.
 */
package com.qihoo.mall.exchange.adapter

import android.content.Context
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
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.DateFormatter
import com.qihoo.mall.exchange.R
import com.qihoo.mall.exchange.entity.ExchangeItem
import com.qihoo.mall.uikit.widget.ScrollContainerListView

class ExchangeListAdapter(private var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Footer state: true shows the more view and false the nothing view. onBindViewHolder reads
     * it, and only setLoading changes it.
     */
    private var loading : Boolean = false
    /**
     * Orders in display order. Positions 0 until size are orders, and position size is the footer.
     */
    private val items     : ArrayList<ExchangeItem> = ArrayList<ExchangeItem>()
    /**
     * Indexes the list directly. The footer position equal to size never reaches here, because
     * onBindViewHolder calls this only in the TYPE_ITEM branch.
     */
    private fun getItem(position: Int): ExchangeItem? {
        return items[position]
    }
    override fun getItemViewType(position: Int): Int{
        if (position == items.size) return TYPE_FOOTER
        return TYPE_ITEM
    }

    /**
     * There is no footer when the list is empty; otherwise there is one extra row. For example, 3
     * orders give 4 rows, with the footer at position 3.
     */
    override fun getItemCount(): Int {
        if (items.size==0) return 0
        return items.size + 1
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_FOOTER -> {
                val footerHolder = viewHolder as FooterViewHolder
                if (loading) {
                    footerHolder.moreFootView.visibility = View.VISIBLE
                    footerHolder.nothingFootView.visibility = View.GONE
                } else {
                    footerHolder.moreFootView.visibility = View.GONE
                    footerHolder.nothingFootView.visibility = View.VISIBLE
                }
            }
            TYPE_ITEM -> {
                val itemHolder = viewHolder as ExchangeItemViewHolder
                val item  = getItem(position)?:return
                val itemLayout = itemHolder.itemLayout
                // The listener is replaced on every bind, so a recycled row opens the order it now
                // shows rather than the one it showed before.
                itemLayout.setOnClickListener {
                    val currentTimeMillis = System.currentTimeMillis()
                    // ignore repeated clicks within 800 ms
                    if (currentTimeMillis - ClickUtil.getLastClickTime(itemLayout) > 800L || itemLayout is Checkable) {
                        ClickUtil.setLastClickTime(itemLayout, currentTimeMillis)
                        item.apply {
                            ARouter.getInstance().build("/exchange/detail").withString("id", this.id)
                                .navigation(context)
                        }
                    }
                }
                itemHolder.orderIdText.text = String.format(context.getString(R.string.exchange_list_order_id), item.preOrderId)
                itemHolder.createTimeText.text = String.format(context.getString(R.string.exchange_list_create_time), DateFormatter.formatTime(item.create_time * 1000))
                itemHolder.statusText.text = item.statusTxt
                // A fresh product adapter is built on each bind, filled with this order's
                // productList.
                val adapter = ExchangeProductAdapter(context).apply {
                    addItems(item.productList)
                }
                itemHolder.productList.adapter = adapter
                // Type "1" picks the return icon; any other type, including null, picks the change
                // icon.
                itemHolder.typeIcon.setImageDrawable(ContextCompat.getDrawable(context, if (item.type == 1.toString()) R.drawable.exchange_type_return
                else R.drawable.exchange_type_change))
                // Status "5" hides the status text and shows a success icon instead, whose
                // drawable again follows the type.
                itemHolder.statusText.visibility = if (item.status == 5.toString())  View.GONE
                else View.VISIBLE
                itemHolder.statusIcon.visibility = if (item.status == 5.toString())  View.VISIBLE
                else View.GONE
               itemHolder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, if (item.type == 1.toString()) R.drawable.exchange_status_return_success
                else R.drawable.exchange_status_change_success))
            }
        }
    }

    /**
     * Any viewType other than the two constants leaves holder null, and the !! then throws.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null
        when (viewType) {
            TYPE_ITEM -> {
                val view = LayoutInflater.from(context).inflate(R.layout.exchange_list_item, viewGroup, false)
                holder = ExchangeItemViewHolder(view)
            }
            TYPE_FOOTER -> {
                val view = LayoutInflater.from(context).inflate(R.layout.common_list_footer_view, viewGroup, false)
                holder = FooterViewHolder(view)
            }
        }
        return holder!!
    }

    fun isLoading(): Boolean {
        return loading
    }

    /**
     * A null or empty list adds nothing, yet notify still triggers a full refresh.
     */
    fun appendItems(additems: List<ExchangeItem>?, notify: Boolean) {
        additems?.run {
            if (!this.isEmpty())
                items.addAll(this)
        }
        if (notify)
            notifyDataSetChanged()
    }

    /**
     * Only clearing the flag refreshes the footer, which is the last row; with 3 orders that is
     * index 3. Setting the flag leaves the footer as bound until it is next rebound.
     */
    fun setLoading(loading: Boolean) {
        this.loading = loading
        if (!loading) {
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * Emptying the list also drops the footer, since getItemCount then returns 0.
     */
    fun clearItems(notify: Boolean) {
        items.clear()
        if (notify)
            notifyDataSetChanged()
    }

    class ExchangeItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up once per holder and reused across binds.
         */
        val itemLayout: LinearLayout = itemView.findViewById<View>(R.id.llItem) as LinearLayout
        val orderIdText : TextView = itemView.findViewById<View>(R.id.tvOrderId) as TextView
        val createTimeText : TextView = itemView.findViewById<View>(R.id.tvCreateTime) as TextView
        val statusText : TextView = itemView.findViewById<View>(R.id.tvStatus) as TextView
        val typeIcon  : ImageView = itemView.findViewById<View>(R.id.ivType) as ImageView
        val statusIcon  : ImageView = itemView.findViewById<View>(R.id.ivStatusSuccess) as ImageView
        val productList : ScrollContainerListView  = itemView.findViewById<View>(R.id.lvProduct) as ScrollContainerListView
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val moreFootView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.more_foot_view)!!
        val nothingFootView: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.nothing_foot_view)!!
    }

    companion object {
        private const val TYPE_ITEM   = 0
        private const val TYPE_FOOTER = 1
    }
}
