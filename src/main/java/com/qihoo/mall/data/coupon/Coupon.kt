/*
 * Holds one coupon parsed by Gson from JSON and makes it Parcelable so it can be passed between
 * Android components. Derived getters and two span helpers turn the raw string fields into display
 * text: a threshold label, a date range, a type label, a price-marked reduction, and a
 * role-prefixed title with its colors and highlight range. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them, with flag last, so the two must change together.
 */
package com.qihoo.mall.data.coupon

import android.content.Context
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.R

data class Coupon(
    // 优惠券 Id
    val id: String?,
    //优惠券码
    val code: String?,
    //优惠券图片
    @SerializedName("pic") val image: String?,
    //优惠券开始时间
    @SerializedName("startTime") val start: String?,
    //优惠券结束时间
    @SerializedName("endTime") val end: String?,
    //优惠券起用金额
    val limit: String?,
    //优惠券减免
    val reduce: String?,
    //优惠券类型: POSTAGE/REDEEM/ITEM
    val type: String?,
    //优惠券信息列表
    @SerializedName("descList") val info: List<String>?,
    //领取优惠券链接
    @SerializedName("takeUrl") val take: String?,
    //使用优惠券链接
    @SerializedName("linkUrl") val link: String?,
    //优惠券角色 VIP/NEWUSER 等
    @SerializedName("tag") val role: String?,
    //优惠券状态
    val status: String?,
    //是否使用过优惠券
    @SerializedName("used") var usable: String?,
    //优惠券是否过期
    @SerializedName("expire") val expiration: String?,
    var selected: Boolean
) : Parcelable {

    /**
     * Rebuilds a coupon from a parcel. Each read mirrors a write in writeToParcel, so a new field
     * must be added at the same position in both.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    ) {
        // flag is not a constructor parameter, so it is read after the primary constructor runs,
        // which matches the final writeInt.
        flag = parcel.readInt()
    }

    /**
     * Null when limit is null or blank. "0" gives the no-threshold label, and any other value, for
     * example "100", becomes "满100可用".
     */
    val limitInfo: String?
        get() =
            if (this.limit.isNullOrBlank()) {
                null
            } else {
                when (this.limit) {
                    "0" -> "无门槛"
                    else -> String.format("满%s可用", limit)
                }
            }

    val timeInfo: String
        get() =
            String.format("%s - %s", start, end)

    /**
     * Unknown or null types give an empty string, not null.
     */
    val typeText: String
        get() =
            when (type) {
                "POSTAGE" -> "运费券"
                "ITEM" -> "商品券"
                "REDEEM" -> "兑换券"
                else -> ""
            }

    /**
     * Puts the price mark string resource in front of reduce. The returned span runs from index 0
     * to 1, the first character of that text.
     */
    fun getReduce(context: Context): CouponReduceSpanInfo {
        val reduce = context.getString(R.string.price_mark).plus(this.reduce)
        return CouponReduceSpanInfo(0, 1, reduce)
    }

    /**
     * Builds the role prefix followed by the first info entry. VIP gets a gold background with
     * black25 text, and every other role keeps orange14 text on white.
     */
    fun getTitle(context: Context): CouponRoleSpanInfo {
        val buffer = StringBuffer()
        var textColor = ContextCompat.getColor(context, R.color.orange14)
        var backColor = Color.WHITE
        when (role) {
            "VIP" -> {
                backColor = ContextCompat.getColor(context, R.color.gold)
                textColor = ContextCompat.getColor(context, R.color.black25)
                buffer.append("黑金专享")
            }
            "NEWUSER" -> {
                buffer.append("新人专享")
            }
        }
        var start = 0
        // The span ends where the prefix ends, so VIP or NEWUSER give 0 to 4 and any other role
        // gives an empty 0 to 0 span.
        val end = buffer.length
        // Falls back to a single space when info is null or empty.
        val title = info?.getOrNull(0) ?: " "
        buffer.append(title)
        return CouponRoleSpanInfo(textColor, backColor, start, end, buffer.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        dest.writeString(this.code)
        dest.writeString(this.image)
        dest.writeString(this.start)
        dest.writeString(this.end)
        dest.writeString(this.limit)
        dest.writeString(this.reduce)
        dest.writeString(this.type)
        dest.writeStringList(this.info)
        dest.writeString(this.take)
        dest.writeString(this.link)
        dest.writeString(this.role)
        dest.writeString(this.status)
        dest.writeString(this.usable)
        dest.writeString(this.expiration)
        dest.writeByte(if (this.selected) 1 else 0)
        dest.writeInt(this.flag)
    }

    /**
     * Body properties such as unfolded and flag are left out of the data class equals, hashCode
     * and copy. unfolded is not parcelled, so it is false after unparcelling.
     */
    var unfolded: Boolean = false
    var flag = 0

    /**
     * Required by Parcelable; createFromParcel delegates to the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<Coupon> {
        override fun createFromParcel(parcel: Parcel): Coupon {
            return Coupon(parcel)
        }

        override fun newArray(size: Int): Array<Coupon?> = arrayOfNulls(size)
    }

}
