/*
 * City record linked to its parent through pcode; cities sort by code.
 */
package com.qihoo.mall.data.address

data class AddressCity(
    var id: Int = -1,
    var  code: String = "",
    var  name: String? = "",
    var  pcode:String = ""
) : Comparable<AddressCity> {
    override fun compareTo(other: AddressCity): Int {
        // Plain string comparison, so "9" sorts after "10"; codes of equal length sort
        // numerically.
        return code.compareTo(other.code)

    }
}
