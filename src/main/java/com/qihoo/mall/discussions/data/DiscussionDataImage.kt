/*
 * One image-grid entry; type holds a NONE, LOCAL or NET constant.
 */
package com.qihoo.mall.discussions.data

data class DiscussionDataImage(var type: Int, var url: String, var count:Int = 0) {
    companion object Type {
        const val NONE = 0
        const val LOCAL = 1
        const val NET = 2
    }
}
