/*
 * Mutable search request state: paging from page 0, total count, sort code and filter strings.
 */
package com.qihoo.mall.data.search

class SearchParam {
    companion object {
        const val PAGE_SIZE = 10
        const val START_PAGE = 0

        const val SORT_NONE = 0
        const val SORT_ASC = 1
        const val SORT_DESC = 2
        const val SORT_WEIGHT = 3
    }

    var page: Int = START_PAGE
    var size: Int = PAGE_SIZE
    var total: Int = 0

    var sort: Int = SORT_NONE
    var stock: Int = 0
    var cate: String = ""
    var brand: String = ""
    var q: String = ""

    /**
     * Integer division: total 25 with size 10 gives 2, so pages 0 and 1 return true and page 2
     * returns false; size 0 throws.
     */
    fun hasNextPage(): Boolean = page < total / size

    /**
     * SORT_NONE or any unknown code gives an empty string.
     */
    val sortName: String
        get() = when(sort) {
            SORT_ASC -> {
                "asc"
            }
            SORT_DESC -> {
                "desc"
            }
            SORT_WEIGHT -> {
                "weight"
            }
            else -> ""
        }
}
