/*
 * Shipping address that can travel between screens as a Parcelable. Its location is held either as
 * numeric codes or as names, as type says. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order, because a Parcel is read back by position. Booleans are
 * written as 1 or 0 ints, and strings read as null are turned into "" so the non-null fields stay
 * non-null.
 */
package com.qihoo.mall.data.address

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class AddressItem :
   Parcelable {
    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable needs;
     * the companion also holds the two values that type can take.
     */
    companion object CREATOR : Parcelable.Creator<AddressItem> {
        const val ADDRESS_TYPE_CODE = 0    //地址类型，编号
        const val ADDRESS_TYPE_STRING = 1  //地址类型，字符串

        override fun createFromParcel(source: Parcel) = AddressItem(source)
        override fun newArray(size: Int) = arrayOfNulls<AddressItem>(size)
    }

    var id:Int = 0//ID
    var type:Int = 0//地址类型 type = 0地址编码，type = 1地址汉字
    var province: Int = 0//省
    var city: Int = 0//市
    var county: Int = 0//县，区
    var time: Long = 0
    var name: String = ""  //收货人姓名
    var mobile: String = "" //收货人手机号

    var provinceName: String = ""    //省份名字
    var cityName: String = ""        //地级市名字
    var countyName: String = ""      //区县名字
    var address: String = "" // 所有的地址

    /**
     * In JSON the receiver's name appears under the key "realname", not "userName".
     */
    @SerializedName("realname")
    var userName: String = ""//收货人姓名
    var detail: String = ""  //详细地址
    var selected = false  //是否选中
    var default = false //默认地址
    /**
     * Starts at -1 and is parceled as a plain int, so -1 comes back unchanged.
     */
    var defaultCache = -1  //操作默认地址的临时状态

    constructor()

    /**
     * Reads must follow the exact order of writeToParcel. name is not written, so it comes back
     * as "".
     */
    constructor(source: Parcel) {
        type = source.readInt()
        province = source.readInt()
        city = source.readInt()
        county = source.readInt()
        time = source.readLong()
        // A null string read from the Parcel becomes "" so the non-null property type holds.
        userName = source.readString() ?: ""
        mobile = source.readString() ?: ""
        provinceName = source.readString()?:""
        cityName = source.readString()?:""
        countyName = source.readString()?:""
        address = source.readString()?:""
        detail = source.readString()?:""
        // Only 1 decodes as true, matching the 1/0 values that writeToParcel writes.
        selected = source.readInt() == 1
        default = source.readInt() == 1
        defaultCache = source.readInt()
        // id is read last because it is written last; moving either side alone would shift every
        // later field.
        id = source.readInt()



    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(type)
            writeInt(province)
            writeInt(city)
            writeInt(county)
            writeLong(time)
            writeString(userName)
            writeString(mobile)
            writeString(provinceName)
            writeString(cityName)
            writeString(countyName)
            writeString(address)
            writeString(detail)
            // Encodes each boolean as 1 or 0, which the constructor reads back with == 1.
            writeInt(if (selected) 1 else 0)
            writeInt(if (default) 1 else 0)
            writeInt(defaultCache)
            writeInt(id)




        }
    }

}
