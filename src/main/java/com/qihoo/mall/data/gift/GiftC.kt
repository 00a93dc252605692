/*
 * Gift item model that Gson fills from JSON through the SerializedName keys and that is passed
 * between Android components as a Parcelable. The secondary constructor and writeToParcel must
 * handle the same fields in the same order, because a Parcel carries no field names. CREATOR calls
 * that constructor when unparcelling, and typeDescription formats the nested SKU map for display.
 */
package com.qihoo.mall.data.gift

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.map.ParcelableStringMap

data class GiftC(
        @SerializedName("itemId") val id: String,  // 礼物ID。
        @SerializedName("fullPromotionId") val promotionId: String?,    // 对应自选类型Id
        val tag: String,        // 礼品自选标签
        val title: String,   // 商品名称
        @SerializedName("img") val image: String?, // 商品主图缩略图
        val picture: String?,    // 图片
        @SerializedName("skuSpecificationValue") val typeMap: ParcelableStringMap?,    // SKU信息{'颜色':'红','尺寸':'大'}
        @SerializedName("priceSale") val price: String,
        @SerializedName("priceMarkup") val exchangePrice: String,
        @SerializedName("underStock") val stock: Int, // 礼品库存
        @SerializedName("sendOut") val soldOut: Int,   // 销量
        @SerializedName("sendNumAmount") val count: String?,
        @SerializedName("num") val number: String?,// 本自选类型可兑换数量
        @SerializedName("isOneInN") val changeable: Int,   // 是否支持互换 0:不支持；1:支持
        var type: Int = 0
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. A null string comes back as "",
     * so promotionId, image, picture, count and number are no longer null after a round trip.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readParcelable<ParcelableStringMap>(ParcelableStringMap::class.java.classLoader),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readInt()) {
    }

    /**
     * This field order is the wire format. Adding or moving a field means changing the reading
     * constructor the same way, or later values shift into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(promotionId)
        parcel.writeString(tag)
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(picture)
        parcel.writeParcelable(typeMap, flags)
        parcel.writeString(price)
        parcel.writeString(exchangePrice)
        parcel.writeInt(stock)
        parcel.writeInt(soldOut)
        parcel.writeString(count)
        parcel.writeString(number)
        parcel.writeInt(changeable)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Joins each SKU entry as key:value followed by a space, so {color=red} gives "color:red ". A
     * null or empty typeMap gives an empty string, and entries appear in the map's iteration
     * order.
     */
    val typeDescription: String
        get() {
            val buffer = StringBuffer()
            typeMap?.keys?.forEach {
                buffer.append(String.format("%s:%s ", it, typeMap[it]))
            }
            return buffer.toString()
        }

    companion object CREATOR : Parcelable.Creator<GiftC> {
        override fun createFromParcel(parcel: Parcel): GiftC {
            return GiftC(parcel)
        }

        override fun newArray(size: Int): Array<GiftC?> {
            return arrayOfNulls(size)
        }
    }
}
