/*
 * String-to-string HashMap that can be put in a Parcel, written as an entry count followed by
 * alternating key and value strings.
 */
package com.qihoo.mall.data.map

import android.os.Parcel
import android.os.Parcelable

// 可以序列化的字典类型映射
class ParcelableStringMap() : HashMap<String, String>(), Parcelable {

    /**
     * Reads count key/value pairs. A null value becomes "", and a pair with a null or empty key is
     * read but dropped, so that pair does not survive a round trip.
     */
    constructor(parcel: Parcel) : this() {
        val count = parcel.readInt()
        for (i in 0 until count) {
            val key = parcel.readString()
            val value = parcel.readString() ?: ""
            if (!key.isNullOrEmpty()) {
                put(key, value)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.keys.count())
        for (key in this.keys) {
            parcel.writeString(key)
            parcel.writeString(this[key] ?: "")
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ParcelableStringMap> {
        override fun createFromParcel(parcel: Parcel): ParcelableStringMap {
            return ParcelableStringMap(parcel)
        }

        override fun newArray(size: Int): Array<ParcelableStringMap?> {
            return arrayOfNulls(size)
        }
    }
}
