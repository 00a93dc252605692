/*
 * Holds the home channel layout that Gson reads from the annotated JSON keys, and merges its
 * eleven optional lists into one ordered Floor list. sort() keys each item by its own index or a
 * per-list default, tags it with a per-list number, orders the items by key and caches the result.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

data class Config(
    //轮播图实体
    @SerializedName(value = "loopbanner")
    val banners: List<BannerConfig>?,
    //导航实体
    @SerializedName(value = "sharpenter")
    val shortcuts: List<ShortcutsConfig>?,
    @SerializedName(value = "ad")
    val ads: List<AdConfig>?,
    //商品货架
    @SerializedName(value = "newitemlist")
    val collections: List<ProductCollectionConfig>?,
    //单一商品
    @SerializedName(value = "productselected")
    val products: List<ProductConfig>?,
    @SerializedName(value = "productbiglist")
    val thematics: List<ThematicConfig>?,
    //商品秒杀
    @SerializedName(value = "rush")
    val rushes: List<RushConfig>?,
    //品牌台
    @SerializedName(value = "brandwall")
    val brands: List<BrandConfig>?,
    //大标题一
    @SerializedName(value = "titlel")
    val leftTitles: List<LeftTitleConfig>?,
    //大标题二
    @SerializedName(value = "titlec")
    val centerTitles: List<CenterTitleConfig>?,
    @SerializedName(value = "essay")
    val topics: List<TopicsConfig>?
) {
    /**
     * Cache for sort(); being transient, Gson skips it.
     */
    @Transient
    private var floors: ArrayList<Floor>? = null

    // 按楼层序号排序，序号相同时后放入的楼层覆盖先放入的
    fun sort(): List<Floor> {
        // An empty cache is rebuilt on every call, as happens when all lists are null.
        if (floors.isNullOrEmpty()) {
            floors = arrayListOf<Floor>()
            val map = mutableMapOf<Int, Floor>()
            // Lists run in this fixed order, so a later list wins a shared key: a banner at index
            // 1 loses to a shortcut with no index, which defaults to 1.
            ads?.forEach { map[it.index ?: 2] = Floor(0, it) }
            banners?.forEach { map[it.index ?: 0] = Floor(1, it) }
            brands?.forEach { map[it.index ?: 6] = Floor(2, it) }
            collections?.forEach { map[it.index ?: 3] = Floor(3, it) }
            products?.forEach { map[it.index ?: 4] = Floor(4, it) }
            rushes?.forEach { map[it.index ?: 5] = Floor(5, it) }
            shortcuts?.forEach { map[it.index ?: 1] = Floor(6, it) }
            thematics?.forEach { map[it.index ?: 8] = Floor(7, it) }
            centerTitles?.forEach { map[it.index ?: 9] = Floor(8, it) }
            leftTitles?.forEach { map[it.index ?: 7] = Floor(9, it) }
            topics?.forEach { map[it.index ?: 10] = Floor(10, it) }
            // Entries are sorted ascending by key, and associate keeps that order in its values.
            floors?.addAll(map.entries.sortedWith(KeyComparator()).associate { it.key to it.value }.values)
        }
        return floors!!
    }
}
