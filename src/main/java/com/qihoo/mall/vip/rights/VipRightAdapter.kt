/*
 * Builds rows for a list of member benefits and reuses recycled rows through a holder kept in each
 * view's tag. Each row loads the icon and sets the title. The tag label is shown only when it has
 * text and is hidden otherwise, so a reused row never keeps an old label.
 */
package com.qihoo.mall.vip.rights

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.mall.common.ui.list.BaseDataAdapter
import com.qihoo.mall.vip.R

class VipRightAdapter(context: Context) : BaseDataAdapter(context) {

    private class ViewHolder(view: View) {
        val icon: ImageView
        val name: TextView
        val tag: TextView

        init {
            // The !! makes a missing view id in the layout fail at once when the holder is built.
            icon = view.findViewById<ImageView>(R.id.vipRightIcon)!!
            name = view.findViewById<TextView>(R.id.vipRightName)!!
            tag = view.findViewById<TextView>(R.id.vipRightTag)!!
        }
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.vip_item_right, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // Recycled rows carry the holder that was stored in their tag when they were inflated
            // above.
            holder = view.tag as ViewHolder
        }
        // A null item leaves a reused row showing its previous content.
        val right = getItem(position) as VipRight?
        right?.let {
            Glide.with(context)
                .load(it.icon)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.vip_right_icon_0)
                .dontAnimate()
                .into(holder.icon)
            holder.name.text = right.title
            if (TextUtils.isEmpty(right.tag)) {
                holder.tag.visibility = View.GONE
            } else {
                holder.tag.visibility = View.VISIBLE
                holder.tag.text = right.tag
            }
        }
        return view
    }
}
