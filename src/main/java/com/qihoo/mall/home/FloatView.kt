/*
 * Gson model for a floating image and its link, made Parcelable so it can be passed between
 * Android components.
 */
package com.qihoo.mall.home

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FloatView(@SerializedName("img") val image: String?, val url: String?) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString())

    /**
     * Writes image then url, the order the Parcel constructor reads them; a null field is written
     * as empty text and does not come back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image ?: "")
        parcel.writeString(url ?: "")
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FloatView> {
        override fun createFromParcel(parcel: Parcel): FloatView {
            return FloatView(parcel)
        }

        override fun newArray(size: Int): Array<FloatView?> {
            return arrayOfNulls(size)
        }
    }
}
