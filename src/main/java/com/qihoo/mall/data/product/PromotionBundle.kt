/*
 * Pairs an untyped promotion object with an Int tag from Type.
 */
package com.qihoo.mall.data.product

data class PromotionBundle(val type: Int, val promotion: Any) {
    companion object Type {
        const val Normal = 0
        const val Gift = 1
        const val Simple = 2
    }
}
