/*
 * Holds a shortcut section's background settings and entries, and splits the entries into pages of
 * ten, built once and then cached.
 */
package com.qihoo.mall.home.channel.fixable

import com.google.gson.annotations.SerializedName

data class ShortcutsConfig(
    val index: Int?,
    @SerializedName("backgroundfrom")
    val backgroundType: String?,
    @SerializedName("backcolor")
    val backgroundColor: String?,
    @SerializedName("backimg")
    val backgroundImage: String?,
    @SerializedName("list") val shortcuts: List<Shortcut>?
) {
    /**
     * Filled on the first split call; later calls return the same list, even when shortcuts was
     * null.
     */
    private var lists: ArrayList<List<Shortcut>>? = null

    fun split(): List<List<Shortcut>> {
        if (lists == null) {
            lists = arrayListOf()

            shortcuts?.let {
                val size = it.size
                // Rounds up, so 23 entries give 3 pages: 0 to 10, 10 to 20 and 20 to 23.
                val total = size.div(10) + if (size.rem(10) > 0) 1 else 0

                (0 until total).forEach { idx ->
                    val sub =
                        it.subList(idx * 10, if (idx == total - 1) size else (idx + 1) * 10)
                    lists?.add(sub)
                }
            }
        }

        return lists!!
    }
}
