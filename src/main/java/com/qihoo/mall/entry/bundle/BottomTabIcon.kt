/*
 * Gson model of a tab's icons: "icon" when normal, the "icon_down" list when checked.
 */
package com.qihoo.mall.entry.bundle

import com.google.gson.annotations.SerializedName

data class BottomTabIcon(
        @SerializedName("icon")
        val normal: String,
        @SerializedName("icon_down")
        val checked: List<String>
)
