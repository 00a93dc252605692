/*
 * Carries the order-submission coupon data that Gson maps from couponList and useCouponCode, and
 * parcels it so it can pass between Android components; currentCoupon decides which coupon
 * applies.
 */
package com.qihoo.mall.data.coupon

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SubmitOrderCouponInfo(
    val notice: String?,
    @SerializedName("couponList")
    val coupons: List<Coupon>?,
    @SerializedName("useCouponCode")
    val code: Coupon?
) : Parcelable {

    val currentCoupon: Coupon?
        get() = if (code != null) {
            code.flag = 1
            code
        } else {
            coupons?.find { it.selected }
        }


    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createTypedArrayList(Coupon.CREATOR),
        parcel.readParcelable(Coupon::class.java.classLoader)
    ) {
    }

    /**
     * The write order must match the parcel constructor (notice, typed list, then code), or
     * reading it back puts values in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(notice)
        parcel.writeTypedList(coupons)
        parcel.writeParcelable(code, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubmitOrderCouponInfo> {
        override fun createFromParcel(parcel: Parcel): SubmitOrderCouponInfo {
            return SubmitOrderCouponInfo(parcel)
        }

        override fun newArray(size: Int): Array<SubmitOrderCouponInfo?> {
            return arrayOfNulls(size)
        }
    }
}
