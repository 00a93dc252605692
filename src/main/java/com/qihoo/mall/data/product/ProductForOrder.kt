/*
 * Carries an order line (id, count and group) between Android components as a Parcelable that is
 * rebuilt field by field from a Parcel.
 */
package com.qihoo.mall.data.product

import android.os.Parcel
import android.os.Parcelable

data class ProductForOrder(val id: String, val count: Int, val group: String) : Parcelable {

    // Missing strings in the parcel fall back to empty values
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readInt(), parcel.readString() ?: "")

    /**
     * Keep the write order id, count, group in step with the Parcel constructor, or every value
     * after the change is read into the wrong field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(count)
        dest.writeString(group)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ProductForOrder> {
        override fun createFromParcel(parcel: Parcel): ProductForOrder = ProductForOrder(parcel)

        override fun newArray(size: Int): Array<ProductForOrder?> = arrayOfNulls(size)
    }
}
