/*
 * Pairs an action code with its message text and color value.
 */
package com.qihoo.mall.order.entity

data class ToDo(var todo: Int, var msg: String, var color: Int) {
    companion object {
        const val TO_DO_PAY = 0x01
        const val TO_DO_CANCEL = 0x02
    }
}
