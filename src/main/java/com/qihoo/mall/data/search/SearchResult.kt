package com.qihoo.mall.data.search

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.R

data class SearchResult(
        @SerializedName("itemId")
        val id: String,
        @SerializedName("img")
        val image: String,
        // ignored when tuan_flag != 0, then the group-buy string is shown instead
        @SerializedName("tagString")
        val tag: String?,
        // used only when tagString is null or blank:
        // - listTag = 1 -> hot product string
        // - listTag = 2 -> new product string
        @SerializedName("listTag")
        val tagType: Int,
        val title: String,
        val price: String,
        val vipPrice: String,
        val marketPrice: String,
        val stock: Int,
        @SerializedName("uploadSting")
        val updateTime: String,
        // 0: same as normal, otherwise the tag is replaced with the group-buy string
        @SerializedName("tuan_flag")
        val flagForGroup: Int,
        @SerializedName("forward_url")
        val jumpUrl: String?
) {
    /**
     * Any nonzero flagForGroup wins over tagString and listTag.
     */
    fun tag(context: Context): String? {
        return when (flagForGroup) {
            0 -> {
                // Whitespace-only tagString counts as blank and falls through to listTag.
                if (tag.isNullOrBlank()) {
                    when (tagType) {
                        1 -> {
                            context.getString(R.string.hot_product)
                        }
                        2 -> {
                            context.getString(R.string.new_product)
                        }
                        else -> {
                            // No label applies, so null is returned: flag 0, blank tag, and
                            // listTag other than 1 or 2.
                            null
                        }
                    }
                } else tag
            }
            else -> {
                // Negative flags also land here, since only 0 takes the normal path.
                context.getString(R.string.group_buy)
            }
        }
    }
}
