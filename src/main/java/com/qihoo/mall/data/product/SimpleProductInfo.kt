/*
 * Describes one product item that Gson parses and that passes through a Parcel, with optional tags
 * and a specification map. The computed type property flattens that map into a display string. The
 * Parcel constructor and writeToParcel must keep the same field order, and tags and typeMap are
 * written through their own Parcelable code.
 */
package com.qihoo.mall.data.product

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.map.ParcelableStringMap

data class SimpleProductInfo(
        val id: String,//商品id
        val title: String,//商品名称
        @SerializedName("picture")
        val image: String,//商品主图
        @SerializedName("priceSale")
        val price: String,//商品售价
        @SerializedName("sub_tags")
        val tags: List<SimpleProductTag>?,//标签
        @SerializedName("skuSpecificationValue")
        val typeMap: ParcelableStringMap?,//商品规格标签
        val url: String//商品url
) : Parcelable {
    /**
     * Appends "key:value " for each key, in the order keys returns them. For example, color=red
     * and size=L give "color:red size:L " with a trailing space. A null map gives an empty string.
     */
    val type: String
        get() {
            val sb = StringBuffer()
            typeMap?.apply {
                keys.forEach {
                    sb.append(String.format("%s:%s ", it, get(it)))
                }
            }
            return sb.toString()
        }

    /**
     * A null string read for id, title, image, price or url becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.createTypedArrayList(SimpleProductTag.CREATOR),
            parcel.readParcelable(ParcelableStringMap::class.java.classLoader),
            parcel.readString() ?: ""
    ) {
    }

    /**
     * This must mirror the constructor's read order exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(price)
        parcel.writeTypedList(tags)
        parcel.writeParcelable(typeMap, flags)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SimpleProductInfo> {
        override fun createFromParcel(parcel: Parcel): SimpleProductInfo {
            return SimpleProductInfo(parcel)
        }

        override fun newArray(size: Int): Array<SimpleProductInfo?> {
            return arrayOfNulls(size)
        }
    }

}
