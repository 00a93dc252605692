/*
 * Gson-parsed service entry whose name is read from the JSON "text" field.
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

data class Service(
    val id: String,
    val icon: String?,
    @SerializedName("text")
    val name: String
)
