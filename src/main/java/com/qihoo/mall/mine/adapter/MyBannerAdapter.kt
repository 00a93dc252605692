/*
 * Builds banner rows, each a single image loaded by Glide from the UserAd's img. A row is inflated
 * only when no view is passed in, and it is reused through a ViewHolder kept in the view's tag.
 */
package com.qihoo.mall.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.mall.common.ui.list.BaseDataAdapter
import com.qihoo.mall.mine.entity.UserAd

class MyBannerAdapter(context: Context) : BaseDataAdapter(context) {
    private class ViewHolder(view: View) {
        val image = view.findViewById<ImageView>(R.id.bannerImage)!!

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var holder: ViewHolder
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.mine_item_my_banner, parent, false)
            holder = ViewHolder(convertView)
            convertView!!.tag = holder
        } else {
            // The cast assumes any recycled view came from this adapter and holds its ViewHolder.
            holder = convertView.tag as ViewHolder
        }
        // A null item skips binding, so a recycled row keeps its old image.
        val banner = getItem(position) as UserAd?
        if (banner != null) {
            Glide.with(context)
                    .load(banner.img)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.default_loading_product_image)
                    .dontAnimate()
                    .into(holder.image)
        }
        return convertView!!
    }
}
