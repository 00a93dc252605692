/*
 * Province record, ordered by comparing code strings, so "9" sorts after "10".
 */
package com.qihoo.mall.data.address

data class AddressProvince(
    val id: Int = -1,
    var code: String = "",
    var name: String? = ""
) :
    Comparable<AddressProvince> {
    override fun compareTo(other: AddressProvince): Int {
        return code.compareTo(other.code)
    }
}
