/*
 * Shows orders in a RecyclerView with a paging footer after them. Callers add pages with addItems,
 * empty the list with clearItems, and set the footer state with setLoadingMore. Positions 0 to
 * items.size - 1 are orders bound into ItemViewHolder, and position items.size is the footer.
 * Every clickable part of an order row gets that OrderItem as its tag and the same shared
 * clickListener through ClickUtil.setSingleClickListener. The listener therefore works out both
 * the button and the order from the clicked view.
 */
package com.qihoo.mall.order.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.data.config.AirConfig
import com.qihoo.mall.data.order.OrderItem

class OrderListAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds only the orders. The footer row is not stored here and is added by getItemCount.
     */
    private val items = ArrayList<OrderItem>()

    private fun getItem(position: Int): OrderItem {
        return items[position]
    }

    /**
     * One listener is shared by every clickable view in every row. Each bind passes the value it
     * holds at that moment.
     */
    private var clickListener: View.OnClickListener? = null

    fun setClickListener(clickListener: View.OnClickListener) {
        this.clickListener = clickListener
    }

    /**
     * A null or empty list adds nothing, but notify still refreshes the whole list when true.
     * Passing false lets a caller clear and add, then refresh once.
     */
    fun addItems(infoList: List<OrderItem>?, notify: Boolean) {
        if (infoList != null && infoList.isNotEmpty()) {
            items.addAll(infoList)
        }

        if (notify) {
            notifyDataSetChanged()
        }
    }

    private var loadingMore: Boolean = false

    /**
     * The flag is read only when the footer is bound.
     */
    fun setLoadingMore(loadingMore: Boolean) {
        this.loadingMore = loadingMore
        // Only switching off refreshes the footer. Switching on shows the loading view the next
        // time the footer is bound.
        if (!loadingMore) {
            // With orders present, itemCount - 1 is the footer position. For example, 10 orders
            // give itemCount 11, so position 10 is refreshed and the footer shows its nothing
            // view.
            notifyItemChanged(itemCount - 1)
        }
    }

    fun isLoadingMore(): Boolean {
        return this.loadingMore
    }


    /**
     * Once the list is empty, getItemCount returns 0, so the footer disappears as well.
     */
    fun clearItems(notify: Boolean) {
        items.clear()

        if (notify) {
            notifyDataSetChanged()
        }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val groupInfo = view.findViewById<LinearLayout>(R.id.llGroupInfo)!!
        val groupStatus = view.findViewById<TextView>(R.id.tvGroupStatus)!!
        val groupDetail = view.findViewById<TextView>(R.id.tvGroupDetail)!!
        val pic = view.findViewById<ImageView>(R.id.ivPic)!!
        val orderId = view.findViewById<TextView>(R.id.tvOrderId)!!
        val price = view.findViewById<TextView>(R.id.tvPrice)!!
        val status = view.findViewById<TextView>(R.id.tvStatus)!!
        val topPart = view.findViewById<RelativeLayout>(R.id.rlTopPart)!!
        val bottomPart = view.findViewById<RelativeLayout>(R.id.rtBottomPart)!!
        val history = view.findViewById<TextView>(R.id.tvHistory)!!
        val finish = view.findViewById<TextView>(R.id.tvFinish)!!
        val pay = view.findViewById<TextView>(R.id.tvPay)!!
        val discuss = view.findViewById<TextView>(R.id.tvDiscuss)!!
        val returnChange = view.findViewById<TextView>(R.id.tvReturn)!!
        val pickup = view.findViewById<TextView>(R.id.tvPickup)!!
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val moreFootView = view.findViewById<LinearLayout>(R.id.more_foot_view)!!
        val nothingFootView =
            view.findViewById<ConstraintLayout>(R.id.nothing_foot_view)!!
    }

    // one extra row for the footer once there are items
    override fun getItemCount(): Int {
        // 0 orders give 0 rows and no footer. 3 orders give 4 rows.
        return if (items.size == 0) {
            0
        } else items.size + 1
    }

    // type 1 is the footer after the last item, type 0 an order
    override fun getItemViewType(position: Int): Int {
        // With 3 orders, position 3 is the footer and positions 0 to 2 are orders.
        return if (position == items.size) {
            1
        } else 0
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                viewHolder as ItemViewHolder
                // getItem returns a non-null OrderItem, so the let block always runs.
                getItem(position)?.let {
                    // Any nonzero groupFlag shows the group box with the title and info from
                    // groupMessageBox.
                    if (it.groupFlag != 0) {
                        viewHolder.groupInfo.visibility = View.VISIBLE

                        viewHolder.groupStatus.text = it.groupMessageBox.title
                        viewHolder.groupDetail.text = it.groupMessageBox.info
                    } else {
                        viewHolder.groupInfo.visibility = View.GONE
                    }
                    Glide.with(context).asBitmap().load(it.mainimg).into(viewHolder.pic)
                    viewHolder.orderId.text =
                        String.format(context.getString(R.string.order_item_order_id), it.orderId)
                    viewHolder.price.text =
                        String.format(context.getString(R.string.order_item_price), it.totalMoney)
                    viewHolder.status.text =
                        String.format(context.getString(R.string.order_item_status), it.statusMsg)
                    // The tag is set before the listener so the handler can read this order from
                    // the clicked view.
                    viewHolder.topPart.tag = it
                    ClickUtil.setSingleClickListener(viewHolder.topPart, clickListener)

                    // The bar is shown when at least one of these four flags is 1. canFinishOrder
                    // and the discuss flags are not part of this test.
                    viewHolder.bottomPart.visibility =
                        if (it.todo == 1 || it.canReturnChange == 1 || it.pickupSelected == 1 || it.canViewHis == 1)
                            View.VISIBLE else View.GONE
                    viewHolder.pay.visibility = if (it.todo == 1) View.VISIBLE else View.GONE
                    viewHolder.returnChange.visibility = if (it.canReturnChange == 1) View.VISIBLE else View.GONE
                    viewHolder.history.visibility = if (it.canViewHis == 1) View.VISIBLE else View.GONE
                    viewHolder.finish.visibility = if (it.canFinishOrder == 1) View.VISIBLE else View.GONE
                    viewHolder.pickup.visibility = if (it.pickupSelected == 1) View.VISIBLE else View.GONE
                    // Both the app config and the order must hold the string "1". A null config
                    // hides the button.
                    viewHolder.discuss.visibility =
                        if (AirConfig.getConfig()?.discussable == "1" && it.canDiscuss == "1")
                            View.VISIBLE else View.GONE

                    // Every action button gets the same order as its tag, so the shared listener
                    // tells the buttons apart by the view alone.
                    viewHolder.pay.tag = it
                    ClickUtil.setSingleClickListener(viewHolder.pay, clickListener)
                    viewHolder.returnChange.tag = it
                    ClickUtil.setSingleClickListener(viewHolder.returnChange, clickListener)
                    viewHolder.history.tag = it
                    ClickUtil.setSingleClickListener(viewHolder.history, clickListener)
                    viewHolder.finish.tag = it
                    ClickUtil.setSingleClickListener(viewHolder.finish, clickListener)
                    viewHolder.pickup.tag = it
                    ClickUtil.setSingleClickListener(viewHolder.pickup, clickListener)
                    viewHolder.discuss.tag = it
                    ClickUtil.setSingleClickListener(viewHolder.discuss, clickListener)
                }

            }
            1 -> {
                viewHolder as FooterViewHolder
                // Exactly one of the two footer children is visible: the loading view while more
                // is loading, otherwise the nothing view.
                if (loadingMore) {
                    viewHolder.moreFootView.visibility = View.VISIBLE
                    viewHolder.nothingFootView.visibility = View.GONE
                } else {
                    viewHolder.moreFootView.visibility = View.GONE
                    viewHolder.nothingFootView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * viewType comes from getItemViewType and is only ever 0 or 1. Any other value reaches null,
     * and the !! then throws a NullPointerException.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val itemView =
                    LayoutInflater.from(context).inflate(
                        R.layout.order_list_item, viewGroup, false
                    )
                ItemViewHolder(itemView)
            }
            1 -> {
                val footerView = LayoutInflater.from(context).inflate(
                    R.layout.common_list_footer_view, viewGroup, false)
                FooterViewHolder(footerView)
            }
            else -> {
                null
            }
        }!!
    }

    companion object {

    }
}
