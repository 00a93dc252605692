/*
 * Top-level shortcuts that show toasts through ToastUtil with the context from AppContext2; only
 * toastLong uses the long duration.
 */
package com.qihoo.frame.utils.toast

import android.widget.Toast
import com.qihoo.frame.utils.context.AppContext2

fun toastResId(resId: Int) {
    ToastUtil.show(AppContext2.context, resId)
}

fun String.toastLong() {
    ToastUtil.show(AppContext2.context, this, Toast.LENGTH_LONG)
}

fun String.toastShort() {
    ToastUtil.show(AppContext2.context, this, Toast.LENGTH_SHORT)
}

@JvmName("toastShortMessage")
fun toastShort(message: String) {
    message.toastShort()
}

fun toastShort(resId: Int) {
    toastResId(resId)
}
