/*
 * Holds a product tag whose label comes from the JSON key text, with an optional url.
 */
package com.qihoo.mall.data.product

import com.google.gson.annotations.SerializedName

data class Tag(

        @SerializedName("text")
        val tag: String,

        val url: String?

)
