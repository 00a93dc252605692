/*
 * Turns the flat cart list in carts into display order for the trolley screen. sortByShop groups
 * valid items by shop id and puts invalid items last, sortByPromotion orders one shop's items by
 * promotion, and trolleySort joins the shops into one list with a header item before each shop.
 * Along the way the code sets the showPromotion, showNonePromotionDivider and groupLastItem flags
 * on the items themselves and overwrites lastProductId on the shared promotions.
 */
package com.qihoo.mall.data.trolley

import com.qihoo.mall.data.notice.Notice

data class TrolleyResult(
        val notice: Notice?,
        val cartNum: Int?,
        val total: String,
        val reduce: String,
        val carts: CartInfo?
) {

    /**
     * The list passed in must not be empty, because the last line calls last(). sortByShop only
     * makes shops that have at least one item.
     */
    private fun sortByPromotion(shopTrolleyList: ArrayList<TrolleyItem>, promotionList: List<Promotion>?): ArrayList<TrolleyItem> {
        val trolleyList = ArrayList<TrolleyItem>()
        val trolleySmallList = ArrayList<TrolleyItem>()
        // With no promotions, the items keep their order and none of them shows a promotion
        // header.
        if (promotionList.isNullOrEmpty()) {
            for (trolleyItem in shopTrolleyList) {
                trolleyItem.showPromotion = false
                trolleySmallList.add(trolleyItem)
            }
            if (trolleySmallList.isNotEmpty()) {
                trolleyList.addAll(trolleySmallList)
            }
        } else {
            //商品有参与同一个优惠之间，则同一个优惠活动的商品合成一个组展示优惠活动
            val trolleyListCp = shopTrolleyList.toMutableList()
            val trolleyListMap = HashMap<String?, java.util.ArrayList<TrolleyItem>>()
            // Promotions are handled in list order, and each one takes its matching items out of
            // the copy. For example, items A(p1), B(none), C(p1) with promotions [p1] come out as
            // A with showPromotion set, then C, then B.
            for (promotion in promotionList) {
                val cpIterator = trolleyListCp.listIterator()
                while (cpIterator.hasNext()) {
                    val next = cpIterator.next()
                    if (promotion.promotionId == next.promotionId) {
                        // Only the first item of each promotion group gets showPromotion set, so a
                        // group shows its promotion once.
                        if (trolleyListMap.containsKey(promotion.promotionId)) {
                            next.showPromotion = false
                            trolleyListMap[promotion.promotionId]?.add(next)
                        } else {
                            val trolleyListSub = ArrayList<TrolleyItem>()
                            next.showPromotion = true
                            trolleyListSub.add(next)
                            trolleyListMap[promotion.promotionId] = trolleyListSub
                        }
                        // This is overwritten on every match and also across calls for other
                        // shops, because every shop gets the same promotion objects. It ends up
                        // holding the last match seen.
                        promotion.lastProductId = next.id
                        trolleyList.add(next)
                        cpIterator.remove()
                    }
                }
            }

            // Items whose promotionId matched no promotion go after all the groups. The first of
            // them is flagged so that a divider comes before them.
            if (trolleyListCp.isNotEmpty()) {
                for (next in trolleyListCp) {
                    next.showPromotion = false
                }
                trolleyListCp.first().showNonePromotionDivider = true
                trolleyList.addAll(trolleyListCp)
            }
        }
        // This marks the end of this shop's block. In the example above, B gets the flag.
        trolleyList.last().groupLastItem = true
        return trolleyList
    }

    /**
     * Shops keep the order in which their first item appears in carts.trolleyList. The invalid
     * group, if any, is added once at the end under the id "invalidShopId".
     */
    fun sortByShop(): ArrayList<TrolleyShop> {
        //商品按照店铺的id分组
        val trolleyShopList = ArrayList<TrolleyShop>()
        //按照店铺id存放商品
        val shopTrolleyListMap = HashMap<String, java.util.ArrayList<TrolleyItem>>()
        val invalidTrolleyList = ArrayList<TrolleyItem>()

        carts?.trolleyList?.let {
            for (trolleyItem in it) {
                val shopId = trolleyItem.itemInfo.shopId
                val status = trolleyItem.status
                // An item with a null or empty status counts as invalid, just like one with
                // "invalid".
                if (status.isNullOrEmpty() || status == "invalid") {
                    invalidTrolleyList.add(trolleyItem)
                } else {
                    // The TrolleyShop holds the same ArrayList that is stored in the map, so items
                    // added later for that shop show up in it.
                    if (shopTrolleyListMap.containsKey(shopId)) {
                        shopTrolleyListMap[shopId]?.add(trolleyItem)
                    } else {
                        val shopTrolleyList = ArrayList<TrolleyItem>()
                        shopTrolleyList.add(trolleyItem)//商品加入到list
                        shopTrolleyListMap[shopId] = shopTrolleyList
                        val trolleyShop = TrolleyShop(
                                shopId,
                                shopTrolleyList
                        )//创建一个对象
                        trolleyShopList.add(trolleyShop)//遍历的时候，加入list
                    }
                }
            }

            if (invalidTrolleyList.size > 0) {
                invalidTrolleyList.let {
                    shopTrolleyListMap["invalidShopId"] = it
                    val invalidTrolleyShop = TrolleyShop(
                        "invalidShopId",
                        it
                    )
                    trolleyShopList.add(invalidTrolleyShop)
                }
            }
        }
        return trolleyShopList
    }

    /**
     * Gives an empty list when carts or its trolleyList is null.
     */
    fun trolleySort(): ArrayList<TrolleyItem> {
        val trolleyList = ArrayList<TrolleyItem>()
        val invalidTrolleyList = ArrayList<TrolleyItem>()
        //根据是否有活动+店铺排列
        if (carts != null && carts.trolleyList != null) {
            val trolleyShopList = sortByShop()
            for (trolleyShop in trolleyShopList) {//数据按照店铺分组
                if (trolleyShop.shopId == "invalidShopId") {
                    invalidTrolleyList.addAll(trolleyShop.shopTrolleyList)
                } else {
                    val trolleyShopTmpList =
                            sortByPromotion(trolleyShop.shopTrolleyList, carts.promotionList)
                    // The shop name comes from the first sorted item, or is empty if that item has
                    // none.
                    val shopName = if (trolleyShopTmpList[0].itemInfo.shopName != null) {
                        trolleyShopTmpList[0].itemInfo.shopName
                    } else {
                        ""
                    }
                    // A header item built with -1 and "shop" comes before each shop's sorted
                    // items.
                    val trolleyItemShop =
                            TrolleyItem(
                                    -1,
                                    "shop",
                                    TrolleyItemInfo(
                                            trolleyShop.shopId,
                                            shopName!!
                                    )
                            )
                    trolleyList.add(trolleyItemShop)
                    trolleyList.addAll(trolleyShopTmpList)
                }
            }

            // Invalid items are appended last, behind a header built with -2 and "shopInvalid".
            // Their last item closes the group.
            if (invalidTrolleyList.size > 0) {
                invalidTrolleyList.last().groupLastItem = true
                val shopInvalid =
                        TrolleyItem(
                                -2, "shopInvalid", TrolleyItemInfo(
                                "invalidShopId",
                                "失效商品"
                        )
                        )
                trolleyList.add(shopInvalid)
                trolleyList.addAll(invalidTrolleyList)
            }

        }
        return trolleyList
    }
}
