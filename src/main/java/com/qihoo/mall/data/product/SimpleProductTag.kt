/*
 * Pairs a tag's text with an optional url, made Parcelable by hand. writeToParcel writes text and
 * then url, and the Parcel constructor reads them back in that same order, so both sides must
 * change together.
 */
package com.qihoo.mall.data.product

import android.os.Parcel
import android.os.Parcelable

data class SimpleProductTag(
    val text: String,
    val url:String?
):Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        // A null url is written as "", so after a round trip url is never null; an empty string
        // stands for a missing url.
        dest.writeString(url?:"")
    }

    companion object CREATOR : Parcelable.Creator<SimpleProductTag> {
        override fun createFromParcel(parcel: Parcel): SimpleProductTag {
            return SimpleProductTag(parcel)
        }

        override fun newArray(size: Int): Array<SimpleProductTag?> {
            return arrayOfNulls(size)
        }
    }
}
