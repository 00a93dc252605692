/*
 * Adapter for categories built on BaseDataAdapter; setItems calls reset(false) and then addItems.
 * getView inflates or reuses a row, loads the category picture with Glide and attaches an
 * ItemClickListener. That listener opens either the category's url or a product list. The
 * ViewHolder is kept in the view's tag, so recycled rows skip the findViewById lookup.
 */
package com.qihoo.mall.home.channel.fixed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.qihoo.mall.common.ui.list.BaseDataAdapter
import com.qihoo.mall.home.R

class FixedAdapter(context: Context) : BaseDataAdapter(context) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.home_category_item_layout,
                    parent,
                    false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        // When the item at position is null, the row is returned unbound, so a recycled view keeps
        // the picture and listener it had before.
        val category = getItem(position) as Category? ?: return view
        Glide.with(context)
            .asDrawable()
            .load(category.image)
            .placeholder(R.drawable.default_loading_product_image)
            .error(R.drawable.default_loading_product_image)
            .dontAnimate()
            .into(holder.imageView)
        holder.imageView.setOnClickListener(ItemClickListener(holder.imageView, 800, category, this, holder))
        return view
    }

    private var hasImage = true

    /**
     * Whether the categories come with pictures of their own; kept for the page that sets it.
     */
    fun setHasImage(hasImage: Boolean) {
        this.hasImage = hasImage
    }

    /**
     * Shows these categories in place of the current ones.
     */
    fun setItems(items: List<Category>) {
        reset(false)
        addItems(items)
    }

    /**
     * Made public so ItemClickListener can take the context from the adapter for navigation.
     */
    public override fun getContext(): Context {
        return context
    }

    class ViewHolder(view: View) {
        val imageView: ImageView = view.findViewById<ImageView>(R.id.categoryItemImage)!!
    }
}
