/*
 * Gson-parsed specification group: the id comes from "globalId" and the entry list from "values".
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

data class SPUSpecification(
    @SerializedName("globalId")
    val id: String,
    val code: String,
    val name: String,
    @SerializedName("values")
    val specifications: List<Specification>
)
