/*
 * Gson wrapper for the feed's product list under the JSON key list.
 */
package com.qihoo.mall.home

import com.google.gson.annotations.SerializedName

data class FeedProducts(@SerializedName("list") val products: List<FeedProduct>?)
