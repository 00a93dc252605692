/*
 * Carries the shipping summary of one order between Android components by implementing Parcelable.
 * writeToParcel and the Parcel constructor must handle the seven fields in the same order and with
 * the same types. CREATOR is what the platform calls to rebuild instances.
 */
package com.qihoo.mall.data.order

import android.os.Parcel
import android.os.Parcelable

/**
 * 订单 model
 */
data class SimpleOrderItem(
        /** 子订单ID */
        var id: String?,
        /** 订单ID */
        var orderId: String?,
        /** 订单状态描述 */
        var statusMsg: String?,
        /** 订单创建时间 */
        var createTime: Long,
        /** 快递公司 */
        var expressCompany: String?,
        /** 快递单号 */
        var expressNo: String?,
        /** 是否有提货码：1可提货 */
        var type: Int = 0
) : Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes: three strings, the long, two strings, then
     * the int; any mismatch shifts every later field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(orderId)
        parcel.writeString(statusMsg)
        parcel.writeLong(createTime)
        parcel.writeString(expressCompany)
        parcel.writeString(expressNo)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because it is named CREATOR, the companion is exposed as the static field Android looks up
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<SimpleOrderItem> {
        override fun createFromParcel(parcel: Parcel): SimpleOrderItem {
            return SimpleOrderItem(parcel)
        }

        override fun newArray(size: Int): Array<SimpleOrderItem?> {
            return arrayOfNulls(size)
        }
    }
}
