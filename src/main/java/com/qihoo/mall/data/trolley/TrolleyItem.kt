/*
 * Holds one shopping-cart row, read from JSON through Gson's SerializedName mappings and
 * Serializable so it can be passed whole. The type field tells shop headers, invalid-shop headers
 * and product rows apart. Selection, count and display flags are mutable, so callers can update
 * them on the same instance. The lookups find this row's promotion by matching promotionId, either
 * in a promotion list the caller passes or in the row's own promotionList.
 */
package com.qihoo.mall.data.trolley

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.product.SimpleProductD

import java.io.Serializable
import java.util.ArrayList

data class TrolleyItem(
  val id: String,
  // 当前购物车中商品选中状态
  var selected: Boolean,
  // 当前购物车中商品数量
  var count: Int,
  val message: String?,
  val stockMessage: String?, // 库存内容
  val text: String?, // 购物车商品左标签
  val promotion: PromotionSingle?,
  val status: String?,
  val maxInputItemNum: Int?, // 输入框显示和操作的最大输入数量
  val itemInfo: TrolleyItemInfo,
  @SerializedName("fullPromtionId")
  val promotionId: String?,
  @SerializedName("suggestFullPromotionInfo")
  val promotionList: List<PromotionSimpleItem>?, // 全部满减信息
  val gifts: List<GiftInfo>?, // 商品赠品
  // 用于头部购物车满减的展示
  var showNonePromotionDivider: Boolean = false,
  var showPromotion: Boolean = false,
  var groupLastItem: Boolean = false,
  // 是否编辑状态下选中Item
  var selectedEdit: Boolean = false,
  var type: Int = ITEM_TYPE_PRODUCT
) : Serializable {

  /**
   * Builds header rows: empty id and promotionId, count -1 and null lists, so all three lookups
   * return null for them.
   */
  constructor(type: Int, status: String, itemInfo: TrolleyItemInfo) : this(
    "", false, -1, "", "", "", null, status, null, itemInfo, "", null, null,
    false, false, false, false, type
  )

  /**
   * Header types are negative and product rows are 0; the status strings are compared with the
   * status field.
   */
  companion object Status {
    const val ITEM_TYPE_SHOP = -1
    const val ITEM_TYPE_SHOP_INVALID = -2
    const val ITEM_TYPE_PRODUCT = 0

    // 商品状态
    const val GOODS_INVALID_SHOP_ID = "invalidShopId"
    const val GOODS_INVALID_SHOP_NAME = "失效商品"
    const val GOODS_STATUS_BUYABLE = "left" // 可购买
    const val GOODS_STATUS_SOLD_OUT = "soldout" // 无货可卖
    const val GOODS_STATUS_RUSH = "rush" // 抢购商品
    const val GOODS_STATUS_INVALID = "invalid" // 已失效
    const val GOODS_STATUS_RESERVED = "reserved" // 预售商品
    const val GOODS_STATUS_SHOP = "shop" // 加价购商品
    const val GOODS_STATUS_SHOP_INVALID = "shopInvalid" // 加价购商品超出金额
    // This is non-empty, so it passes the lookups' emptiness guard and matches only a promotion
    // that has the same id.
    const val DEFAULT_PROMOTION_ID = "-1"
  }

  /** 在给定列表中查找与当前商品满减ID相同的满减 */
  fun getPromotion(promotions: List<Promotion>?): Promotion? {
    // If both the id and the list are non-empty, find returns the first promotion with an equal
    // id, or null if none matches.
    return if (!promotionId.isNullOrEmpty() && !promotions.isNullOrEmpty()) {
      promotions.find { this.promotionId == it.promotionId }
    } else {
      null
    }
  }

  /** 只有有满减的店才有建议Item */
  fun getSimplePromotion(): PromotionSimpleItem? {
    return if (!promotionId.isNullOrEmpty() && !promotionList.isNullOrEmpty()) {
      promotionList.find { this.promotionId == it.promotionId }
    } else {
      null
    }
  }

  /** 只有有满减的店才有建议商品 */
  fun getSuggestProducts(promotions: List<Promotion>?): ArrayList<SimpleProductD>? {
    return if (!promotionId.isNullOrEmpty() && !promotions.isNullOrEmpty()) {
      // Returns the matched promotion's suggestItems as they are, with no copy. The result is null
      // when nothing matches.
      promotions.find { this.promotionId == it.promotionId }?.suggestItems
    } else {
      null
    }
  }
}
