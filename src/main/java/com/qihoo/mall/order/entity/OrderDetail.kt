/*
 * Holds one order's detail as Gson deserializes it, with each SerializedName mapping a snake_case
 * JSON key to its Kotlin property. The companion constants give the values that mark return or
 * change, finishing the order, and commenting as allowed. Commenting is checked against the String
 * "1", while the other two are checked against the Int 1. Three converters project this object
 * into other models: an AddressItem from the contact and address fields, an InvoiceEntity from
 * billInfo, and a SimpleOrderItem from the id, status and shipping fields.
 */
package com.qihoo.mall.order.entity

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.address.AddressItem
import com.qihoo.mall.data.bill.InvoiceEntity
import com.qihoo.mall.data.bill.InvoiceInfo
import com.qihoo.mall.data.coupon.Coupon
import com.qihoo.mall.data.order.GroupHead
import com.qihoo.mall.data.order.MessageBox
import com.qihoo.mall.data.order.SimpleOrderItem
import com.qihoo.mall.data.points.PointsInfo

data class OrderDetail(
        var tips: String,
        var id: String,
        @SerializedName("order_id")
        var orderId: String,
        @SerializedName("order_status")
        var orderStatus: Int = 0,
        @SerializedName("status_msg")
        var statusMsg: String,
        @SerializedName("order_time")
        var orderTime: Long,
        @SerializedName("realname")
        var realName: String,
        var mobile: String,
        var address: String,
        @SerializedName("pay_at")
        var payAt: String,
        @SerializedName("bill_type")
        var billType: String,
        @SerializedName("ori_price")
        var oriPrice: String?,
        @SerializedName("rec_amount")
        var recAmount: String?,
        @SerializedName("price_express")
        var priceExpress: String?,
        @SerializedName("discount_amount")
        var discountAmount: String?,
        var vipDiscount: String?,
        @SerializedName("couponReduce")
        var couponDiscount: String?,
        var points: PointsInfo?,
        var token: String,
        @SerializedName("can_comment")
        var canDiscuss: String?,
        @SerializedName("can_return_change")
        var canReturnChange: Int,
        @SerializedName("can_finish_order")
        var canFinishOrder: Int,
        @SerializedName("can_modify")
        var canModify: Int,
        @SerializedName("pickup_selected")
        var pickupSelected: Int,
        @SerializedName("pickup_info")
        var pickupInfo: PickUpInfo?,
        var todo: List<ToDo>?,
        @SerializedName("express_company")
        var expressCompany: String,
        @SerializedName("express_no")
        var expressNo: String,
        var shopBillExtra: String,
        @SerializedName("sub_item")
        var subItemList: List<SubItem>,
        @SerializedName("new_address")
        var addressSimple : Address?,
        @SerializedName("new_bill")
        var billInfo : InvoiceInfo,
        var billHistory: ArrayList<InvoiceInfo>,
        var coupon:Coupon?,

        // 拼团参数
        @SerializedName("tuan_flag")
        var groupFlag: Int = 0,
        @SerializedName("tuan_status")
        var groupStatus: Int = 0,
        @SerializedName("tuan_url")
        var groupUrl: String,
        @SerializedName("tuan_msg_box")
        var groupMessageBox: MessageBox,
        @SerializedName("tuan_user_list")
        var groupHeads: List<GroupHead>?

) {
    companion object {
        const val CAN_RETURN_CHANGE_YES = 1
        const val CAN_FINISH_ORDER_YES = 1
        const val CAN_DISCUSS_YES = "1"
    }

    fun convertAddress():AddressItem{
        val item = AddressItem()
        item.address = this.address
        // The AddressItem type takes the order's canModify flag, so consumers of the item can tell
        // whether the address may be edited.
        item.type = this.canModify
        item.userName = this.realName
        item.mobile = this.mobile

        item.provinceName = this.addressSimple?.province ?:""
        // Region ids are all set to -1, and only the names come from addressSimple. Each name
        // falls back to an empty string when addressSimple is null.
        item.province = -1
        item.cityName = this.addressSimple?.city ?:""
        item.city = -1
        item.countyName = this.addressSimple?.county ?:""
        item.county = -1
        // This replaces the street address copied from this.address above. The result therefore
        // holds addressSimple.address, or an empty string when addressSimple is null.
        item.address = this.addressSimple?.address ?:""

        return item
    }

    fun convertInvoiceEntity(context: Context):InvoiceEntity{
        // The entity is built from billInfo, which is the new_bill field, and not from
        // billHistory.
        return InvoiceEntity(this.billInfo)
    }

    fun convertSimpleOrderItem(): SimpleOrderItem =
        SimpleOrderItem(this.id,this.orderId,this.statusMsg,this.orderTime,this.expressCompany,this.expressNo,this.pickupSelected)
}
