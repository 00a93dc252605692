package com.qihoo.frame.storage.base

/**
 * Reads values in the order they were written; the default is returned when nothing can be read.
 */
interface BinaryStorage {
    fun readLong(defaultValue: Long = 0L): Long

    fun readString(defaultValue: String? = null): String?
}
