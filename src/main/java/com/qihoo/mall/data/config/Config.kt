/*
 * Gson model for store configuration; opencomment says whether products accept reviews.
 */
package com.qihoo.mall.data.config

import com.google.gson.annotations.SerializedName

data class Config(
    //商品是否允许发表评价
    @SerializedName("opencomment") val discussable: String?
)
