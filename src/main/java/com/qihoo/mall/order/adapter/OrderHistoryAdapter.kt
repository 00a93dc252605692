/*
 * Shows an order's history in a RecyclerView as one header row followed by a vertical timeline of
 * history entries. The header at adapter position 0 is bound from the SimpleOrderItem given to
 * setOrderItem. Each entry at position p is historyItems[p - 1], so itemCount is always the list
 * size plus one. getItemViewType picks the row kind, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder uses getNodeType to choose each entry's timeline drawable. Callers
 * fill the list through addItems and clearItems, and must pass isRefresh or notify the adapter
 * themselves.
 */
package com.qihoo.mall.order.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.utils.util.DateFormatter
import com.qihoo.frame.utils.util.dpToPx
import com.qihoo.mall.data.order.SimpleOrderItem
import com.qihoo.mall.order.R
import com.qihoo.mall.order.entity.OrderHistoryItem

class OrderHistoryAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View types are returned by getItemViewType and passed back into onCreateViewHolder. Node
     * types only steer how onBindViewHolder draws the timeline pieces of an entry row.
     */
    companion object {
        const val VIEW_TYPE_NODE = 0
        const val VIEW_TYPE_HEADER = 1
        const val NODE_TYPE_FIRST = 0
        const val NODE_TYPE_MIDDLE = 1
        const val NODE_TYPE_LAST = 2
    }

    /**
     * Backing list for entry rows, where the entry at adapter position p is historyItems[p - 1].
     * Only addItems and clearItems change it.
     */
    private val historyItems = arrayListOf<OrderHistoryItem>()

    /**
     * Header data. While it is null, the header row is bound with nothing, so its views keep
     * whatever they already show.
     */
    private var orderItem: SimpleOrderItem? = null

    // Decides which timeline node style a history row uses.
    private fun getNodeType(position: Int): Int {
        // onBindViewHolder never reaches this branch, since with itemCount 1 there is no node row.
        if (itemCount == 1) {
            return NODE_TYPE_FIRST
        }

        // A single entry is both first and last. onBindViewHolder gives it the end drawable by
        // checking itemCount == 2 again.
        if (itemCount == 2) {
            return NODE_TYPE_FIRST
        }

        if (itemCount == 3) {
            return if (position == 1) NODE_TYPE_FIRST else NODE_TYPE_LAST
        }

        // Example with four entries (itemCount 5): position 1 is FIRST, 2 and 3 are MIDDLE, and 4
        // is LAST.
        return when (position) {
            itemCount - 1 -> NODE_TYPE_LAST
            1 -> NODE_TYPE_FIRST
            else -> NODE_TYPE_MIDDLE
        }
    }

    // Position 0 is the header, so history items start at position 1.
    private fun getItem(position: Int): OrderHistoryItem? {
        // Valid only for positions 1 to itemCount - 1. Position 0 would give index -1, and the get
        // would throw IndexOutOfBoundsException.
        var index = position - 1
        return historyItems[index]
    }

    /**
     * Does not notify, so the header shows the new order only after the caller refreshes the
     * adapter.
     */
    fun setOrderItem(item: SimpleOrderItem?) {
        orderItem = item
    }

    /**
     * Appends to the end without removing duplicates, and a null or empty list adds nothing. With
     * isRefresh false no change is reported, so the caller must notify the adapter itself.
     */
    fun addItems(list: List<OrderHistoryItem>?, isRefresh: Boolean) {
        if (!list.isNullOrEmpty()) {
            historyItems.addAll(list)
        }
        if (isRefresh) {
            notifyDataSetChanged()
        }
    }

    /**
     * Leaves only the header row, so itemCount drops to 1.
     */
    fun clearItems(isRefresh: Boolean) {
        historyItems.clear()
        if (isRefresh) {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        // The extra one is the header, which is counted even when there are no entries.
        return historyItems.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) VIEW_TYPE_HEADER else VIEW_TYPE_NODE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_NODE -> {
                val node = holder as NodeViewHolder
                val type = getNodeType(position)
                val item = getItem(position)
                item?.let {
                    node.status.text = it.acceptAddress
                    node.time.text = it.acceptTime
                    // Margins and text colours are reset first because view holders are recycled.
                    // Without this, a row reused from position 1 or the last position would keep
                    // its 15dp margins or green text.
                    val nodeLineParams = node.nodeLine.layoutParams as FrameLayout.LayoutParams
                    val nodeTopParams = node.nodeTop.layoutParams as FrameLayout.LayoutParams
                    val statusParams = node.status.layoutParams as LinearLayout.LayoutParams
                    nodeLineParams.topMargin = 0
                    nodeTopParams.topMargin = 0
                    nodeLineParams.bottomMargin = 0
                    statusParams.topMargin = 0
                    node.status.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.grey6
                        )
                    )
                    node.time.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.grey6
                        )
                    )
                    // Position 1, the first entry under the header, is pushed down 15dp and drawn
                    // in green.
                    if (position == 1) {
                        nodeLineParams.topMargin = dpToPx(15)
                        nodeTopParams.topMargin = dpToPx(15)
                        statusParams.topMargin = dpToPx(15)
                        node.status.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.green7
                            )
                        )
                        node.time.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.green7
                            )
                        )
                    }
                    // The last entry gets 15dp below its line. With a single entry, position 1 is
                    // also the last, so it gets both the top and bottom margins.
                    if (position == itemCount - 1) {
                        nodeLineParams.bottomMargin = dpToPx(15)
                    }
                    // Assigning the params back makes the views apply the changed margins.
                    node.nodeLine.layoutParams = nodeLineParams
                    node.nodeTop.layoutParams = nodeTopParams
                    node.status.layoutParams = statusParams
                    when (type) {
                        NODE_TYPE_FIRST -> {
                            node.nodeTop.visibility = View.VISIBLE
                            // itemCount 2 means this is the only entry, so its line ends here
                            // instead of running on to a next node.
                            if (itemCount == 2) {
                                node.nodeLine.setBackgroundResource(R.drawable.order_history_node_end)
                            } else {
                                node.nodeLine.setBackgroundResource(R.drawable.order_history_node_middle)
                            }
                        }
                        NODE_TYPE_MIDDLE -> {
                            node.nodeTop.visibility = View.INVISIBLE
                            node.nodeLine.setBackgroundResource(R.drawable.order_history_node_middle)
                        }
                        NODE_TYPE_LAST -> {
                            node.nodeTop.visibility = View.INVISIBLE
                            node.nodeLine.setBackgroundResource(R.drawable.order_history_node_end)
                        }
                    }
                }
            }
            VIEW_TYPE_HEADER -> {
                val hd = holder as HeaderViewHolder
                // Type 1 hides the express company and number rows, and any other type shows them.
                orderItem?.let { item ->
                    if (item.type != 1) {
                        hd.expressCompany.visibility = View.VISIBLE
                        hd.expressNoLayout.visibility = View.VISIBLE
                    } else {
                        hd.expressCompany.visibility = View.GONE
                        hd.expressNoLayout.visibility = View.GONE
                    }
                    // Null fields are formatted as empty strings, since String.format would
                    // otherwise print the text null.
                    hd.orderId.text = String.format(
                        context.getString(R.string.order_detail_order_id),
                        item.orderId ?: ""
                    )
                    hd.orderStatus.text = String.format(
                        context.getString(R.string.order_detail_status),
                        item.statusMsg ?: ""
                    )
                    hd.orderTime.text = String.format(
                        context.getString(R.string.order_detail_time),
                        DateFormatter.formatTime(item.createTime * 1000)
                    )
                    if (item.type != 1) {
                        hd.expressCompany.text = String.format(
                            context.getString(R.string.order_detail_order_express_company),
                            item.expressCompany ?: ""
                        )
                        // This overrides the VISIBLE set above, so the number row stays hidden
                        // when expressNo is null or empty.
                        hd.expressNoLayout.visibility =
                            if (TextUtils.isEmpty(item.expressNo)) View.GONE else View.VISIBLE
                        hd.expressNo.text = item.expressNo ?: ""
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder?
        when (viewType) {
            VIEW_TYPE_NODE -> {
                val view: View =
                    LayoutInflater.from(context).inflate(R.layout.order_history_item, parent, false)
                holder = NodeViewHolder(view)
            }
            VIEW_TYPE_HEADER -> {
                val view: View = LayoutInflater.from(context)
                    .inflate(R.layout.order_history_item_header, parent, false)
                holder = HeaderViewHolder(view)
            }
            else -> {
                holder = null
            }
        }
        // Any viewType other than the two constants leaves holder null, so the !! throws
        // NullPointerException.
        return holder!!
    }

    /**
     * Looks up the entry row's views once per inflated layout so that onBindViewHolder can reuse
     * them.
     */
    class NodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val status: TextView = view.findViewById(R.id.txt_history_status)
        val time: TextView = view.findViewById(R.id.txt_history_time)
        val nodeLine: ImageView = view.findViewById(R.id.my_order_history_node_line)
        val nodeTop: ImageView = view.findViewById(R.id.my_order_history_node_top)
    }

    /**
     * Looks up the header row's views once per inflated layout. expressNoLayout is the container
     * whose visibility shows or hides the express number row.
     */
    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val expressNoLayout: LinearLayout = view.findViewById(R.id.llExpressNo)
        val orderId: TextView = view.findViewById(R.id.tvOrderId)
        val orderStatus: TextView = view.findViewById(R.id.tvOrderStatus)
        val orderTime: TextView = view.findViewById(R.id.tvOrderTime)
        val expressCompany: TextView = view.findViewById(R.id.tvExpressCompany)
        val expressNo: TextView = view.findViewById(R.id.tvExpressNo)
    }
}
