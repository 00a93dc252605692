/*
 * Fills one grid page with shortcut cells. Each position shows one entry of the given list: Glide
 * loads its image center-cropped, its title gets the entry's color or a default, and a click
 * listener with an 800 ms debounce window is attached. A null list shows no cells.
 */
package com.qihoo.mall.home.channel.fixable.shortcutpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ColorUtils
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.Shortcut

internal class ShortcutAdapter(
        val context: Context,
        private val shortcuts: List<Shortcut>?) : RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder>() {

    class ShortcutViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.commendShortcutImage)
        val title: TextView = view.findViewById(R.id.commendShortcutTitle)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so the page renders zero cells instead of failing.
        return shortcuts?.size ?: 0
    }

    private fun getShortcut(position: Int): Shortcut? = shortcuts?.getOrNull(position)

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ShortcutViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.home_commend_shortcut_page_item_layout, viewGroup, false)
        return ShortcutViewHolder(view)
    }

    override fun onBindViewHolder(holder: ShortcutViewHolder, position: Int) {
        // getOrNull gives null for an index outside the list, and such a position is left unbound.
        val shortcut = getShortcut(position) ?: return
        Glide.with(context)
            .load(shortcut.image)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .error(R.drawable.default_loading_product_image)
            .dontAnimate()
            .centerCrop()
            .into(holder.image)
        // Either branch sets a color, so a recycled holder never keeps an earlier shortcut's
        // color. The default is used when titleColor is null or parseColorOrNull gives null.
        shortcut.titleColor?.let {
            ColorUtils.parseColorOrNull(it)
        }?.let {
            holder.title.setTextColor(it)
        } ?: run {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.black1))
        }
        holder.title.text = shortcut.title

        // A fresh listener is made on each bind, so it captures this position's shortcut rather
        // than one bound earlier to the same holder.
        holder.view.setOnClickListener(ShortcutClickListener(holder.view, 800, shortcut, this, holder))
    }
}
