/*
 * String helpers for file extensions and lenient integer parsing.
 */
package com.qihoo.frame.utils.util

/**
 * 获取文件的扩展名
 */
fun String.getFileExtension(): String {
    // Splits at the first dot, so "a.tar.gz" gives "tar.gz".
    val index: Int = indexOf('.')
    return if (index > -1 && index < length - 1) substring(index + 1) else ""
}

/**
 * "1223" -> 1223
 * 非int类型，返回0
 */
fun String.parseIntOrZero(): Int {
    try {
        return toInt()
    } catch (e: Exception) {

    }
    return 0
}
