/*
 * Orders map entries by their nullable Int keys, with nulls first; the casts throw on any other
 * type.
 */
package com.qihoo.mall.home.channel.fixable

class KeyComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T) = compareValues(((o1 as MutableMap.MutableEntry<*, *>).key as Int?), ((o2 as MutableMap.MutableEntry<*, *>).key as Int?))
}
