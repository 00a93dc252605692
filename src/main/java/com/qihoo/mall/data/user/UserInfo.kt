/*
 * Holds one user's profile, level, points, VIP and upgrade fields as read from JSON by Gson. Every
 * field is a nullable string except isUpgrade, which is a non-null Boolean.
 */
package com.qihoo.mall.data.user

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields by matching JSON keys to property names. The SerializedName annotation
 * instead maps the key pointUrl onto pointsUrl.
 */
data class UserInfo(
    val userIcon: String?,
    val userName: String?,
    val levelCode: String?,
    val levelName: String?,
    val levelIcon: String?,
    val points: String?,
    @SerializedName("pointUrl")
    val pointsUrl: String?,
    val growthValue: String?,
    val isGrown: String?,
    val isVip: String?,
    val vipStartDate: String?,
    val vipEndDate: String?,
    val hasDiscount: String?,
    val title: String?,
    val text: String?,
    val block_bt_name: String?,
    val block_bt_url: String?,
    val block_bt_forward: String?,
    val switch_bt_detail: String?,
    val isUpgrade: Boolean,
    val upgradePic: String?,
)
