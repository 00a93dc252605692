/*
 * Saves a value as a timestamp followed by its Gson JSON, and judges a stored timestamp against a
 * one-week limit.
 */
package com.qihoo.frame.storage

import com.google.gson.Gson

open class ExpiringCache<T> : BinaryFileStorage {

    // one week = 60 * 60 * 24 * 7 * 1000
    private val maxAgeMillis: Long = 604800000

    constructor(name: String) : super(name) {}

    fun save(value: T): Boolean {
        try {
            val json = Gson().toJson(value)
            open(MODE_WRITE)
            try {
                writeLong(System.currentTimeMillis())
                writeString(json)
            } finally {
                close()
            }

            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * The comparison is strictly greater, so a timestamp exactly 604800000 ms old is not yet
     * expired.
     */
    fun isExpired(timestamp: Long): Boolean {
        return System.currentTimeMillis() - timestamp > maxAgeMillis
    }
}
