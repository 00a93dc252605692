/*
 * Holds one product entry that Gson parses from JSON, using the keys text, itemInfo, gifts and
 * fullPromotionId, and that moves between Android components through a Parcel. The Parcel
 * constructor reads fields in the same order writeToParcel writes them. The nested info and the
 * gift list are handled by their own Parcelable code.
 */
package com.qihoo.mall.data.product

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.gift.GiftC

data class SimpleProductH(
        val id: String,
        val count: Int,
        @SerializedName("text")
        val tips: String,
        @SerializedName("itemInfo")
        val info: SimpleProductInfo,

        @SerializedName("gifts")
        val gift: List<GiftC>?,
        @SerializedName("fullPromotionId")
        val currentPromotion: String?
) : Parcelable {

    /**
     * A null string read for id or tips becomes an empty string, so those values change after a
     * round trip.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readParcelable(SimpleProductInfo::class.java.classLoader),
            parcel.createTypedArrayList(GiftC.CREATOR),
            parcel.readString()
    ) {
    }

    /**
     * Keep this order identical to the Parcel constructor, or every later field is read from the
     * wrong position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(count)
        parcel.writeString(tips)
        parcel.writeParcelable(info, flags)
        parcel.writeTypedList(gift)
        parcel.writeString(currentPromotion)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks for this object by the name CREATOR when it rebuilds instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<SimpleProductH> {
        override fun createFromParcel(parcel: Parcel): SimpleProductH {
            return SimpleProductH(parcel)
        }

        override fun newArray(size: Int): Array<SimpleProductH?> {
            return arrayOfNulls(size)
        }
    }
}
