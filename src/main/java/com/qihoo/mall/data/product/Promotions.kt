/*
 * Gson-parsed pair of the current promotion and a nullable full-promotion list.
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

data class Promotions(val current: Promotion, @SerializedName("fullPromotionList") val promotions: List<SimplePromotion>?)
