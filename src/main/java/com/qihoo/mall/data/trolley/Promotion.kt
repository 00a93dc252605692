/*
 * Holds one single-product promotion as decoded by Gson, and is Serializable so it can be passed
 * whole. Three JSON keys are renamed through SerializedName: "actived" to isActive, "canMarkup" to
 * canExchangeItem, and "chosenMarkupItems" to chosenExchangeItems. Every field is read-only except
 * lastProductId.
 */
package com.qihoo.mall.data.trolley

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.product.SimpleProductD

import java.io.Serializable

/**
 * 单品促销
 */
data class Promotion(
    @SerializedName("actived") val isActive: Boolean,
    val promotionTotalPrice: String,
    val reduction: String,
    val suggestItemIds: List<String>?,
    val activeItemIds: List<String>?,
    val curRuleItem: CurRuleItem?,
    val nextRuleItem: CurRuleItem?,
    val promotionId: String,
    val promotionTitle: String?,
    val desc: String,
    val secondTitle: String,
    val secondTips: String?,
    val tag: String,
    val type: String,
    val activeGiftItemIds : List<String>?,
    val canTakeGift : Boolean,
    @SerializedName("canMarkup") val canExchangeItem :Boolean?,
    val hasGiftItems : Boolean,
    val hasAddonItems : Boolean,
    val suggestItems : ArrayList<SimpleProductD>?,
    val fullGiftItems : List<SimpleProductD>?,
    val chosenGiftItems : List<SimpleProductD>?,
    @SerializedName("chosenMarkupItems")val chosenExchangeItems : List<SimpleProductD>?,
    var lastProductId: String?
) : Serializable {

    /**
     * Candidate string values for the type field. "FullMarkup" is named as an exchange, matching
     * the markup-to-exchange renaming above.
     */
    companion object {
        const val PROMOTION_TYPE_REDUCTION = "FullReduction"
        const val PROMOTION_TYPE_EXCHANGE = "FullMarkup"
        const val PROMOTION_TYPE_GIFT = "FullGift"
    }

}
