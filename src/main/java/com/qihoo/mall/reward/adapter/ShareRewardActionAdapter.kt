/*
 * Supplies rows for a list of share actions through the classic convertView pattern. When no row
 * is handed in, it inflates the row layout and stores a holder with the icon and label views in
 * the row's tag. When a row is handed in, it reuses that row and its holder. Each row then shows
 * the action's icon, loaded by Glide, and its text.
 */
package com.qihoo.mall.reward.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.mall.common.ui.list.BaseDataAdapter
import com.qihoo.mall.reward.R
import com.qihoo.mall.reward.entity.ShareRewardAction

class ShareRewardActionAdapter(context: Context) : BaseDataAdapter(context) {

    override fun getView(position: Int, view: View?, parent: ViewGroup): View? {
        var convertView: View? = view
        val cell: ActionViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                .inflate(R.layout.reward_item_share_reward_action, parent, false)
            cell = ActionViewHolder(convertView)
            convertView.tag = cell
        } else {
            cell = convertView.tag as ActionViewHolder
        }
        // When the item is null, nothing is rebound, so a reused row keeps the previous action's
        // icon and text.
        val item = getItem(position) as ShareRewardAction?
        if (item != null) {
            Glide.with(getContext()).load(item.icon).diskCacheStrategy(
                DiskCacheStrategy.AUTOMATIC
            ).centerCrop().dontAnimate()
                .into(cell.icon)
            cell.name.text = item.text
        }
        return convertView
    }

    /**
     * Finds both child views once per inflated row; getView reads it back from the row's tag on
     * reuse.
     */
    private class ActionViewHolder(view: View) {
        val icon: ImageView
        val name: TextView

        init {
            icon = view.findViewById(R.id.shareRewardActionIcon)
            name = view.findViewById(R.id.shareRewardActionName)
        }
    }
}
