/*
 * Describes the return or exchange order that ExchangeDetailModel parses from the detail response.
 * @SerializedName maps snake_case JSON keys to camelCase properties. Properties without it, such
 * as memo, mobile and returnImgUrls, must match their JSON key exactly.
 */
package com.qihoo.mall.exchange.entity

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.product.SimpleProductG

/**
 * Non-null Kotlin types do not stop Gson from leaving a property null when its key is absent from
 * the JSON.
 */
data class ExchangeDetail(//退货单返回的数据

    @SerializedName("return_address") var returnAddress:String?, //	寄件地址

    var memo:String?,

    @SerializedName("pre_order_id") var preOrderId: String,

    @SerializedName("create_time") var createTime: Long,

    var type:Int, //	int	1退货/2换货

    var status:Int, //	0	已取消

    @SerializedName("status_txt") var statusTxt: String,

    @SerializedName("next_order_id") var nextOrderId: String,

    @SerializedName("statuslist") var statusList: List<StatusItem>, // 返回类型是一个数组

    var returnImgUrls:List<String>,

    @SerializedName("return_type") var returnType:String,

    @SerializedName("return_desc") var returnDesc: String,

    @SerializedName("return_reason") var returnReason: String,

    @SerializedName("user_province") var userProvince:String,

    @SerializedName("user_city") var userCity: String,

    @SerializedName("user_county") var userCounty: String,

    @SerializedName("user_address") var userAddress:String,

    @SerializedName("realname") var realName:String,

    var mobile: String,

    @SerializedName("can_modify_express") var canModifyExpress: Int, //	是否可以修改物流信息	0=否，1=是

    @SerializedName("express_company") var expressCompany:String?,

    @SerializedName("express_no") var expressNo: String?,

    @SerializedName("express_company_list") var expressCompanyList:ArrayList<String>?, //	换货物流公司列表

    @SerializedName("_HSTR")var hstr: String,

    var id: String,

    @SerializedName("items") var productList:List<SimpleProductG>)
