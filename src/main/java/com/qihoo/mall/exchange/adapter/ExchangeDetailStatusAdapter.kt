/*
 * Shows the after-sales status history as a timeline list whose rows use one of three layouts:
 * first, middle or last. getItemViewType picks the row kind from its position and the total count.
 * getView inflates that kind's layout only when no convertView is given, and keeps the looked-up
 * views in a holder stored in the view tag. It then binds a StatusItem's time and message.
 * getViewTypeCount reports three kinds, so recycled convertViews keep the layout and holder for
 * the kind being bound.
 */
package com.qihoo.mall.exchange.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qihoo.mall.common.ui.list.BaseDataAdapter
import com.qihoo.mall.exchange.R
import com.qihoo.mall.exchange.entity.StatusItem

/**
 *  @Description:    售后详情状态列表
 */
class ExchangeDetailStatusAdapter(mContext: Context) : BaseDataAdapter(mContext) {

    companion object {
        private const val TYPE_START = 0
        private const val TYPE_MIDDLE = 1
        private const val TYPE_END = 2
    }


    /**
     * With 0 or 1 items every row is a start row; with 2, row 0 is start and row 1 is end;
     * otherwise the first row is start, the last is end and the rest are middle. For example, with
     * count 4: 0 is start, 1 and 2 are middle, 3 is end.
     */
    override fun getItemViewType(position: Int): Int {
        val count = count
        return when {
            count == 0 -> TYPE_START
            count == 1 -> TYPE_START
            count == 2 -> if (position == 0) TYPE_START else TYPE_END
            position == count - 1 -> TYPE_END
            position == 0 -> TYPE_START
            else -> TYPE_MIDDLE
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val itemType = getItemViewType(position)
        val view: View
        val holder: ExchangeDetailStatusViewHolder
        if (convertView == null) {
            val layoutRes = when (itemType) {
                TYPE_START -> R.layout.exchange_detail_status_item_start
                TYPE_MIDDLE -> R.layout.exchange_detail_status_item_middle
                else -> R.layout.exchange_detail_status_item_end
            }
            view = LayoutInflater.from(context).inflate(layoutRes, parent, false)
            holder = ExchangeDetailStatusViewHolder()
            if (itemType == TYPE_START) {
                // Only the start layout's line view is looked up; for middle and end rows lineView
                // stays null and is never touched.
                holder.lineView = view.findViewById(R.id.vew_status_start)
            }
            holder.timeView = view.findViewById<View>(R.id.txt_time) as TextView
            holder.messageView = view.findViewById<View>(R.id.txt_status) as TextView
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ExchangeDetailStatusViewHolder
        }

        // do bind
        val item = getItem(position) as StatusItem

        // state
        if (itemType == TYPE_START) {
            // A lone start row (count 1) hides its line; with two or more rows the line is shown.
            holder.lineView?.visibility = if (count > 1) View.VISIBLE else View.GONE
        }
        // +time
        holder.timeView?.text = item.time
        // +msg
        holder.messageView?.text = item.msg

        return view
    }

    /**
     * Must cover the three TYPE values 0 to 2 returned by getItemViewType.
     */
    override fun getViewTypeCount(): Int {
        return 3
    }

    private class ExchangeDetailStatusViewHolder {
        var lineView: View? = null
        var timeView: TextView? = null
        var messageView: TextView? = null
    }
}
