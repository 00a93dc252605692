/*
 * Renders one check-in day cell for each Date item held by BaseDataAdapter. The holder is kept in
 * the view's tag, so recycled views skip the child lookups. getView sets the checked marks, the
 * day number and its colour, and the today marker, then shows either the day text or a
 * Glide-loaded gift image. The gift ImageView's tag remembers the last URL loaded, so a recycled
 * cell reloads its image only when the URL changes.
 */
package com.qihoo.mall.checkin.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.mall.checkin.entity.Date
import com.qihoo.mall.common.ui.list.BaseDataAdapter

internal class CheckInListAdapter(context: Context) : BaseDataAdapter(context) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder?
        val resultView: View
        // With no view to recycle, inflate the layout and look up each child once into a new
        // holder.
        if (convertView == null) {
            resultView =
                LayoutInflater.from(context).inflate(R.layout.checkin_item_check_in_date, null)
            holder = ViewHolder()
            holder.checkedBackground = resultView.findViewById(R.id.item_check_in_checked_background)
            holder.checked = resultView.findViewById(R.id.item_check_in_checked)
            holder.date = resultView.findViewById(R.id.item_check_in_date)
            holder.today = resultView.findViewById(R.id.item_check_in_today)
            holder.gift = resultView.findViewById(R.id.item_check_in_gift)
            resultView.tag = holder
        } else {
            resultView = convertView
            holder = resultView.tag as ViewHolder
        }
        // A null item leaves the recycled view showing whatever it had before.
        val current = getItem(position) as Date?
        if (current != null) {
            holder.checkedBackground!!.visibility = if (current.checked) View.VISIBLE else View.INVISIBLE
            holder.checked!!.visibility = if (current.checked) View.VISIBLE else View.INVISIBLE
            // Throws if date is null or shorter than two characters; for example, a value ending
            // in "07" shows "07".
            val date = current.date
            // Only the last two characters (the day) are shown
            holder.date!!.text = date!!.substring(date.length - 2, date.length)
            holder.date!!.setTextColor(
                when {
                    current.ex -> {
                        context.resources.getColor(R.color.grey45)
                    }
                    current.sas -> {
                        context.resources.getColor(R.color.blue3)
                    }
                    else -> {
                        context.resources.getColor(R.color.black1)
                    }
                }
            )
            holder.today!!.visibility = if (current.today) View.VISIBLE else View.INVISIBLE
            // A null or empty url keeps the day text; any other url hides the text (GONE) and
            // shows the gift image in its place.
            if (TextUtils.isEmpty(current.url)) {
                holder.date!!.visibility = View.VISIBLE
                holder.gift!!.visibility = View.GONE
            } else {
                holder.date!!.visibility = View.GONE
                holder.gift!!.visibility = View.VISIBLE
                // Skip reloading when the image already shows this URL
                if (current.url != holder.gift!!.tag) {
                    // The tag is set before the load starts, so later calls with the same URL skip
                    // Glide.
                    holder.gift!!.tag = current.url
                    Glide.with(context)
                        .load(current.url)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .centerCrop()
                        .dontAnimate()
                        .into(holder.gift!!)
                }
            }
        }
        return resultView
    }

    /**
     * Fields are filled once per inflated view; the !! uses in getView rely on every id being
     * present in the layout.
     */
    private inner class ViewHolder {
        var checkedBackground: View? = null
        var checked: View? = null
        var date: TextView? = null
        var today: ImageView? = null
        var gift: ImageView? = null
    }
}
