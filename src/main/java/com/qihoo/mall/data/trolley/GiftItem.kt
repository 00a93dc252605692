/*
 * One add-on gift in the cart, read by Gson with JSON key img mapped to image; status may equal
 * the soldout or invalid constants, and specification joins the SKU values for display.
 */
package com.qihoo.mall.data.trolley

import com.google.gson.annotations.SerializedName

data class GiftItem(
    val itemId:String,
    val sendOut: Int,
    val underStock:Int,
    val sendNumEach:Int,//每次送的数量
    val status:String,//invalid-无效，soldout-售罄
    val sendNumAmount:Int,//总数量
    val title:String,//名称
    @SerializedName("img") val image:String,
    val priceSale:String,//优惠价格
    val stockMessage:String?,
    val skuSpecificationValue:Map<String,String>?,
    val selected:Boolean//是否被选中
){
    companion object{
        //加价购商品的状态_售罄
        const val GOODS_STATUS_SOLD_OUT = "soldout"
        //加价购商品的状态_无效
        const val GOODS_STATUS_INVALID = "invalid"
    }

    /**
     * 拼接规格信息
     */
    val specification: String get() {
        var specification = ""
        // Values are taken in map iteration order, each followed by two spaces, e.g. red then M
        // builds "red  M  ".
        skuSpecificationValue?.forEach {
            specification+=it.value+"  "
        }
        // Trimming drops the trailing separator; a null or empty map yields "".
        return specification.trim()
    }
}
