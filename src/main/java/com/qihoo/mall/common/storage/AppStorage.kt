/*
 * Stores small app-wide settings in a preference store: an address database version, the last
 * marketing dialog pop value, search history, photo paths, and flags for the guide and the home
 * shortcut. Each getter supplies its own default when nothing was saved.
 */
package com.qihoo.mall.common.storage

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qihoo.frame.storage.PreferenceStore
import com.qihoo.frame.utils.util.Md5Util

object AppStorage : PreferenceStore("iot-mall-app") {
    /** This object, for callers that reach it as AppStorage.instance. */
    @JvmField
    val instance: AppStorage = this

    private val marketingDialogLastPopKey = Md5Util.md5Text("MarketingDialogLastPop")
    /**
     * Subclassing TypeToken captures List<String> so Gson can rebuild the generic list from JSON.
     */
    class SearchRecordType: TypeToken<List<String>>()

    fun setAddressDbVersion(version: Int) = putInt("address_db_version", version)
    fun setMarketingDialogLastPop(string: String) = putString(marketingDialogLastPopKey, string)
    fun setSearchRecord(str: List<String>?) {
        // A null or empty list is stored as an empty string, which getSearchRecord reads back as
        // null rather than as an empty list.
        putString("searchRecord", if (str.isNullOrEmpty()) "" else {
            val gson = Gson()
            gson.toJson(str)
        })
    }

    fun setPhotoPath(path: String) = putString("photo", path)
    fun setCropPhotoPath(path: String) = putString("crop_photo", path)
    fun isGuideShown(): Boolean {
        return getBoolean("hasGuideShow", false)
    }

    fun markGuideShown() = putBoolean("hasGuideShow", true)
    /**
     * Returns 3 when no version has been saved.
     */
    fun getAddressDbVersion(): Int = getInt("address_db_version", 3)
    fun getMarketingDialogLastPop(): String = getString(marketingDialogLastPopKey, "")
    fun hasCreateShortcut(): Boolean = getBoolean("hasCreateShortcut", false)
    fun markShortcutCreated() = putBoolean("hasCreateShortcut", true)
    fun getSearchRecord(): List<String>? {
        val str = getString("searchRecord", "")
        return if (str.isNotEmpty())
            Gson().fromJson(str, SearchRecordType().type)
        else null
    }

    fun getPhotoPath(): String = getString("photo", "")
    fun getCropPhotoPath(): String = getString("crop_photo", "")
}
