/*
 * Gson model for the centre bottom-tab icon: image from "pic", plus a url.
 */
package com.qihoo.mall.entry.bundle

import com.google.gson.annotations.SerializedName

data class BottomTabCenterIcon(
        @SerializedName("pic")
        val icon: String,
        val url: String
)
