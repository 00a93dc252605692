/*
 * Builds list rows for user actions, each showing an icon loaded by Glide, a title and an optional
 * tag label. A row is inflated only when no view is passed in. Its ViewHolder is stored in the
 * view's tag, so a reused row skips inflation and view lookups.
 */
package com.qihoo.mall.mine.adapter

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
import com.qihoo.mall.mine.entity.UserAction

class MyActionAdapter(context: Context) : BaseDataAdapter(context) {
    /**
     * Each field is force-unwrapped, so the inflated layout must contain all three ids.
     */
    private class ViewHolder(view: View) {
        val icon = view.findViewById<ImageView>(R.id.actionIcon)!!
        val name = view.findViewById<TextView>(R.id.actionName)!!
        val tag = view.findViewById<TextView>(R.id.actionTag)!!

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var holder: ViewHolder
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.mine_item_my_action, parent, false)
            holder = ViewHolder(convertView)
            convertView!!.tag = holder
        } else {
            // The cast assumes every recycled view was created by this adapter and holds its
            // ViewHolder.
            holder = convertView.tag as ViewHolder
        }
        // When the item is null, nothing is rebound, so a recycled row keeps showing the previous
        // item.
        val action = getItem(position) as UserAction?
        if (action != null) {
            Glide.with(context)
                    .load(action.icon)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop()
                    .error(R.drawable.default_loading_product_image)
                    .dontAnimate()
                    .into(holder.icon)
            holder.name.setText(action.title)
            // Visibility is set in both branches because a recycled row may still carry the state
            // of an earlier item. A null or empty tag hides the label without keeping its space.
            if (TextUtils.isEmpty(action.tag)) {
                holder.tag.setVisibility(View.GONE)
            } else {
                holder.tag.setVisibility(View.VISIBLE)
                holder.tag.setText(action.tag)
            }
        }
        return convertView!!
    }
}
