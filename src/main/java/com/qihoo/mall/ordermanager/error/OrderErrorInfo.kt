/*
 * Holds an error string, a numeric code and optional detail text.
 */
package com.qihoo.mall.ordermanager.error

class OrderErrorInfo(val ex: String,
                val code: Int,
                val detail: String?
)
