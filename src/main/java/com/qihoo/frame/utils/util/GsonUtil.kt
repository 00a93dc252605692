package com.qihoo.frame.utils.util

import com.google.gson.Gson

object GsonUtil {

    /**
     * Builds a new Gson on each call; any parsing exception is printed and returned as null.
     */
    fun <T> fromJson(json: String, classOfT: Class<T>): T? {
        return try {
            Gson().fromJson<T>(json, classOfT)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
