/*
 * Binds the gift rows of a cart item, where each GiftInfo shows its first GiftItem with image,
 * title, specification, quantity and stock state. The quantity shown is the gift's per-unit count
 * times multiplier; setMultiplier changes that value without notifying, so it takes effect on the
 * next bind. Tapping a row opens that gift's product page through ARouter, throttled by
 * ClickUtil's per-view last-click time.
 */
package com.qihoo.mall.trolley

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.app.thirdparty.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.data.trolley.GiftInfo
import com.qihoo.mall.data.trolley.GiftItem
import com.qihoo.mall.uikit.widget.image.RoundedImageView

class GiftAdapter
constructor(
  private val context: Context,
  private var multiplier: Int,
  private val gifts: List<GiftInfo>?
) : RecyclerView.Adapter<GiftAdapter.GiftViewHolder>() {

  // A null list and an out-of-range position both give null, and onBindViewHolder then leaves that
  // row unchanged.
  private fun getGift(position: Int): GiftInfo? {
    return gifts?.getOrNull(position)
  }

  fun setMultiplier(multiplier: Int) {
    this.multiplier = multiplier
  }

  override fun getItemCount(): Int {
    // A null gift list counts as empty.
    return gifts?.size ?: 0
  }

  public override fun onBindViewHolder(viewHolder: GiftViewHolder, position: Int) {
    val gift = getGift(position)
    if (gift != null) {
      // A gift with no items clears the recycled row, including its old click
      // listener.
      val giftGoods = gift.items?.getOrNull(0)
      if (giftGoods != null) {
        viewHolder.view.setOnClickListener(
          GiftClickListener(
            viewHolder.view,
            800,
            giftGoods,
            this,
            viewHolder
          )
        )
        // DATA keeps the downloaded source in the disk cache; the corner radius is spacing_4
        // converted to pixels.
        Glide.with(context)
          .load(giftGoods.image)
          .diskCacheStrategy(DiskCacheStrategy.DATA)
          .placeholder(R.drawable.default_loading_product_image)
          .error(R.drawable.default_loading_product_image_error)
          .transform(RoundedCornersTransformation(context.resources.getDimensionPixelSize(R.dimen.spacing_4)))
          .dontAnimate()
          .into(viewHolder.image)
        // For example, multiplier 3 and sendNumEach 2 show "x 6".
        viewHolder.count.text = String.format("x %d", multiplier * (giftGoods.sendNumEach))
        viewHolder.title.text = String.format("【赠品】%s", giftGoods.title)
        // The specification line is hidden when the specification is empty.
        if (giftGoods.specification.isEmpty()) {
          viewHolder.type.visibility = View.GONE
        } else {
          viewHolder.type.visibility = View.VISIBLE
          viewHolder.type.text = giftGoods.specification
        }
        // A non-empty stockMessage takes precedence; otherwise status soldout or invalid gives a
        // fixed label. For any other status the label is hidden and the method returns early,
        // leaving the old text in the hidden view.
        val goodsStockInfo: String? = when {
          giftGoods.stockMessage.isNullOrEmpty() -> when {
            "soldout" == giftGoods.status -> {
              viewHolder.stockInfo.visibility = View.VISIBLE
              "无货"
            }
            "invalid" == giftGoods.status -> {
              viewHolder.stockInfo.visibility = View.VISIBLE
              "失效"
            }
            else -> {
              viewHolder.stockInfo.visibility = View.GONE
              return
            }
          }
          else -> {
            viewHolder.stockInfo.visibility = View.VISIBLE
            giftGoods.stockMessage
          }
        }
        viewHolder.stockInfo.text = goodsStockInfo
      } else {
        viewHolder.view.setOnClickListener(null)
        // Clearing cancels any pending load, so an earlier gift's image cannot land in this row.
        Glide.with(context).clear(viewHolder.image)
        viewHolder.image.setImageDrawable(null)
        viewHolder.count.text = ""
        viewHolder.title.text = ""
        viewHolder.type.visibility = View.GONE
        viewHolder.stockInfo.visibility = View.GONE
      }
    }
  }

  public override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GiftViewHolder {
    val view = LayoutInflater.from(context)
      .inflate(R.layout.trolley_goods_gift_layout, viewGroup, false)
    return GiftViewHolder(view)
  }

  class GiftViewHolder(
    val view: View
  ) : RecyclerView.ViewHolder(view) {
    /**
     * The !! makes holder construction fail if the layout lacks any of these ids.
     */
    val image: RoundedImageView = view.findViewById<RoundedImageView>(R.id.trolleyGoodsGiftImage)!!
    val stockInfo: TextView = view.findViewById<TextView>(R.id.trolleyGoodsGiftStockInfo)!!
    val title: TextView = view.findViewById<TextView>(R.id.trolleyGoodsGiftTitle)!!
    val type: TextView = view.findViewById<TextView>(R.id.trolleyGoodsGiftType)!!
    val count: TextView = view.findViewById<TextView>(R.id.trolleyGoodsGiftCount)!!
  }

  class GiftClickListener(
    private val target: View,
    private val delay: Long,
    private val item: GiftItem,
    private val adapter: GiftAdapter,
    private val holder: GiftViewHolder
  ) : View.OnClickListener {
    override fun onClick(v: View) {
      val t = System.currentTimeMillis()
      // Ignore repeated clicks on the same view within the delay
      if (t - ClickUtil.getLastClickTime(target) > delay || target is Checkable) {
        ClickUtil.setLastClickTime(target, t)
        // Opens the product route with the gift's itemId as the id extra, using the adapter's
        // context.
        ARouter.getInstance().build("/product/product")
          .withString("id", item.itemId)
          .navigation(adapter.context)
      }
    }
  }
}
