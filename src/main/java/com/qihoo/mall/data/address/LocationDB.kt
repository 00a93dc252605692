/*
 * Holds a nested map of address keys to string lists, plus a name map.
 */
package com.qihoo.mall.data.address

data class LocationDB(
    /**
     * 地址结构化数据。
     */
    var addressStructure: Map<String, Map<String, List<String>>>,
    var addressName: Map<String, String>
)
