/*
 * Gson model of one group and its user, with a mutable time read from left_time that countDown
 * ticks down.
 */
package com.qihoo.mall.product

import com.google.gson.annotations.SerializedName

data class GroupInfo constructor(
        @SerializedName("tuan_id")
        val id: String,
        @SerializedName("qid")
        val user: String,
        @SerializedName("user_icon")
        val icon: String?,
        @SerializedName("user_name")
        val name: String?,
        @SerializedName("left_people")
        val left: String?,
        @SerializedName("left_time")
        var time: Long
) {
    /**
     * Decrements time by one while it is positive and returns false once it reaches zero.
     */
    fun countDown(): Boolean {
        if (time > 0) {
            time--
            return true
        }
        return false
    }
}
