package com.qihoo.mall.category.detail

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil.getLastClickTime
import com.qihoo.frame.utils.util.ClickUtil.setLastClickTime
import com.qihoo.frame.utils.util.dpToPx
import com.qihoo.mall.category.R
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics

class CategoryDetailGridAdapter(
  private val context: Context,
  private val items: List<CategoryDetailItem>,
  private val parentName: String?
) : RecyclerView.Adapter<CategoryDetailGridAdapter.ItemViewHolder>() {

  class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * A layout missing any of these ids fails here at holder creation instead of at bind.
     */
    val imageView: ImageView = itemView.findViewById<ImageView>(R.id.categoryDetailItemListItemImage)!!
    val clickerView: View = itemView.findViewById<View>(R.id.categoryDetailItemListItemClicker)!!
    val titleView: TextView = itemView.findViewById<TextView>(R.id.categoryDetailItemListItemTitle)!!
  }

  private fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
    val itemView =
      LayoutInflater.from(context).inflate(R.layout.category_detail_item_list_item_layout, parent, false)
    return ItemViewHolder(itemView)
  }

  private fun bindItemViewHolder(holder: ItemViewHolder, position: Int) {
    val item = items[position]
    // An unnamed item shows only its image, at 75x50 dp. A named item gets a 70x70 dp image plus
    // the title. Both branches set visibility and size because a recycled holder keeps the
    // previous item's state.
    if (TextUtils.isEmpty(item.name)) {
      holder.titleView.visibility = View.GONE
      var layoutParams = holder.imageView.layoutParams
      layoutParams.width = dpToPx(75)
      layoutParams.height = dpToPx(50)
      holder.imageView.layoutParams = layoutParams
    } else {
      holder.titleView.visibility = View.VISIBLE
      var layoutParams = holder.imageView.layoutParams
      layoutParams.width = dpToPx(70)
      layoutParams.height = dpToPx(70)
      holder.imageView.layoutParams = layoutParams
      holder.titleView.text = item.name
    }
    Glide.with(context)
      .load(item.image)
      .placeholder(R.drawable.default_loading_product_image)
      .error(R.drawable.default_loading_product_image_error)
      .diskCacheStrategy(DiskCacheStrategy.DATA)
      .into(holder.imageView)
    // A fresh listener on each bind ties the click to this position's item.
    holder.clickerView.setOnClickListener(ItemClickListener(holder.clickerView, item = item))
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
    return createItemViewHolder(parent, viewType)
  }

  override fun getItemCount(): Int {
    return items.size
  }

  override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
    bindItemViewHolder(holder, position)
  }

  inner class ItemClickListener(private val view: View, private val minInterval: Long = 800, private val item: CategoryDetailItem) : View.OnClickListener {
    override fun onClick(v: View) {
      val currentClickTime = System.currentTimeMillis()
      // 距上次点击超过间隔才响应，可选中的控件不受限制
      if (currentClickTime - getLastClickTime(view) > minInterval || view is Checkable) {
        // The time is recorded before navigating, so a second tap within the interval is ignored.
        setLastClickTime(view, currentClickTime)

        val params: HashMap<String, String> = HashMap()
        params["url"] = item.url
        // A null name or parent is sent as an empty string, because the map holds only non-null
        // values.
        params["name"] = item.name ?: ""
        params["parent"] = parentName ?: ""
        // ARouter.getInstance().navigation(IStatistics::class.java) // UNJOINED: statistics
          // .onEventWithParams(context, "category_level_item", params) // UNJOINED: statistics

        // The statistics event fires before the redirect.
        ARouter.getInstance().navigation(IRedirect::class.java).navigateWithFlag(context, item.url, true)
      }
    }
  }
}
