/*
 * Holds the parsed address list and the default address index, which arrives as a nullable string.
 */
package com.qihoo.mall.address.entity

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.address.AddressItem

data class AddressResult (
        var address: List<AddressItem>,
        @SerializedName("default_address_index")
        val default: String?
)
