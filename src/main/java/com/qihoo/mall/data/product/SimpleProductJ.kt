/*
 * Holds one product entry that Gson builds from JSON, with @SerializedName mapping keys such as
 * "priceSale" and "buyerRestrict" onto these Kotlin names. It is Serializable, so the whole object
 * can be passed between screens. The var fields (stock message, toast, until message, selected)
 * can be changed after parsing. The status string is meant to be compared against the companion
 * constants.
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SimpleProductJ(
    val id: String,
    val title: String,
    val url: String,
    @SerializedName("picture") val image: String,
    //售卖价
    @SerializedName("priceSale") val price: String,
    //市场价
    @SerializedName("priceMarket") val marketPrice: String,
    //兑换价
    @SerializedName("priceMarkup") val exchangePrice: String,
    @SerializedName("buyerRestrict") val limit: Int, //限购数
    val num: Int, //当前商品可购买数量
    @SerializedName("canSelect") val selectable: Boolean?, //是否可选择
    val status: String?, //售卖状态  ok 有库存，可购买 soldout 售罄，不可购买  invalid 下架，不可购买
    //规格组合
    val skuSpecificationValue: Map<String, String>?,
    var stockMessage: String?,
    var toast: String?,
    @SerializedName("untilDesc") var utilMessage: String?,
    var selected: Boolean = false
) : Serializable {



    //商品规格
    val specification: String
        get() {
            // Joins every specification value with two spaces in map iteration order; keys are
            // ignored. For example, {"color":"red","size":"L"} builds "red  L  " and trim gives
            // "red  L". A null or empty map gives "".
            var s = ""
            if (skuSpecificationValue != null) {
                for ((_, value) in skuSpecificationValue) {
                    s += "$value  "
                }
            }
            return s.trim()
        }

    companion object {

        const val GOODS_STATUS_NORMAL = "ok" //正常在售状态
        const val GOODS_STATUS_SOLD_OUT = "soldout" //不可购买，对应已售罄
        const val GOODS_STATUS_INVALID = "invalid" //不可购买，对应已失效，等于下架
    }
}
