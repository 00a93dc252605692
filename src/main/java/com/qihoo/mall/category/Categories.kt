/*
 * Response model holding a type string and the list parsed from "category".
 */
package com.qihoo.mall.category

import com.google.gson.annotations.SerializedName

data class Categories(val type: String?, @SerializedName("category")val categories: List<Category>?)
