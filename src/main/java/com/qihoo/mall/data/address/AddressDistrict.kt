/*
 * District record linked to its city through pcode, sorted by comparing the code strings.
 */
package com.qihoo.mall.data.address

data class AddressDistrict(
        var id: Int = -1,
        var code: String = "",
        var name: String? = "",
        var pcode: String = ""
) : Comparable<AddressDistrict> {
    override fun compareTo(other: AddressDistrict): Int {
        return code.compareTo(other.code)
    }
}
