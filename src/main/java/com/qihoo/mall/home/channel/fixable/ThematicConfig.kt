/*
 * Holds a thematic section's background and card colors, its ad images and its products; the first
 * ad image serves as title image.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

data class ThematicConfig(
    val index: Int?,
    @SerializedName("backgroundfrom")
    val backgroundType: String?,
    @SerializedName("backcolor")
    val backgroundColor: String?,
    @SerializedName("backimg")
    val backgroundImage: String?,
    @SerializedName("cardcolor")
    val cardBackground: String?,
    @SerializedName("ads")
    val images: List<Image>?,
    @SerializedName("list")
    val products: List<Product>?
) {
    /**
     * Null when images is null or empty.
     */
    val titleImage: Image?
        get() = images?.getOrNull(0)
}
