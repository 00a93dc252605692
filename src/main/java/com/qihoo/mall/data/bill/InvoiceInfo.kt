/*
 * Holds one invoice record whose JSON names are mapped through Gson's SerializedName. It can pass
 * between Android components as either a Parcelable or a Serializable. The Parcel constructor
 * reads the fields in the exact order that writeToParcel writes them, so the two must change
 * together.
 */
package com.qihoo.mall.data.bill

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class InvoiceInfo(
    @SerializedName("_id")
    var id: String,
    var qid: String,
    @SerializedName("bill_type")
    var type: String,
    @SerializedName("bill_tax_no")
    var taxNumber: String,
    @SerializedName("bill_content")
    var content: String,
    @SerializedName("bill_mobile")
    var mobile: String,
    @SerializedName("bill_email")
    var email: String,
    @SerializedName("bill_pdf_url")
    var url: String,
    @SerializedName("create_time")
    var createTime: Long
) : Parcelable,
    Serializable {
    /**
     * Any null string read from the parcel is replaced with an empty string, which keeps the
     * non-null fields non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(qid)
        parcel.writeString(type)
        parcel.writeString(taxNumber)
        parcel.writeString(content)
        parcel.writeString(mobile)
        parcel.writeString(email)
        parcel.writeString(url)
        parcel.writeLong(createTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR, the name the Parcelable mechanism looks up to rebuild single
     * instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<InvoiceInfo> {
        override fun createFromParcel(parcel: Parcel): InvoiceInfo {
            return InvoiceInfo(parcel)
        }

        override fun newArray(size: Int): Array<InvoiceInfo?> {
            return arrayOfNulls(size)
        }
    }
}
