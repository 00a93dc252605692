package com.qihoo.mall.data.order

import com.google.gson.annotations.SerializedName

/**
 * 订单 model
 */
data class OrderItem(
        /** 子订单ID */
        val id: String,
        /** 订单ID */
        @SerializedName("order_id")
        var orderId: String,
        /** 订单主图 */
        @SerializedName("mainimg")
        var mainimg: String,
        /** 订单标题 */
        var title: String,
        /** 订单总价 */
        @SerializedName("totalmoney")
        var totalMoney: String,
        /** 订单状态：0待付款 1待发货 2交易关闭 3待收货 4交易完成 5待评论 -1全部 */
        @SerializedName("order_status")
        var orderStatus: Int = 0,
        /** 订单状态描述 */
        @SerializedName("status_msg")
        var statusMsg: String,
        /** 待办事项：1待付款 */
        var todo: Int = 0,
        /** 待办事项描述 */
        @SerializedName("todo_msg")
        var todoMsg: String,
        /** 是否可以查看历史物流：1可查看 */
        @SerializedName("can_view_his")
        var canViewHis: Int = 0,
        /** 是否可以退换：0不可以 1可以 */
        @SerializedName("can_return_change")
        var canReturnChange: Int = 0,
        /** 是否可以完成订单：1可以 */
        @SerializedName("can_finish_order")
        var canFinishOrder: Int = 0,
        /** 快递单号 */
        @SerializedName("express_no")
        var expressNo: String,
        var token: String,
        /** 快递公司 */
        @SerializedName("express_company")
        var expressCompany: String,
        /** 订单创建时间 */
        @SerializedName("order_time")
        var orderTime: Long = 0,
        /** 是否有提货码：1可提货 */
        @SerializedName("pickup_selected")
        var pickupSelected: Int = 0,
        /** 是否可评论："1"可以 */
        @SerializedName("can_comment")
        var canDiscuss: String?,

        /** 拼团标记 */
        @SerializedName("tuan_flag")
        var groupFlag: Int = 0,
        /** 拼团状态 */
        @SerializedName("tuan_status")
        var groupStatus: Int = 0,
        /** 拼团跳转连接 */
        @SerializedName("tuan_url")
        var groupUrl: String,
        /** 拼团状态框 */
        @SerializedName("tuan_msg_box")
        var groupMessageBox: MessageBox,
        /** 拼团头像 */
        @SerializedName("tuan_user_list")
        var groupHeads: List<GroupHead>?
) {
    companion object {
        /** 全部 */
        const val STATUS_ALL = -1
        /** 待付款 */
        const val STATUS_TO_PAY = 0
        /** 待发货 */
        const val STATUS_TO_SEND = 1
        /** 交易关闭 */
        const val STATUS_CLOSE = 2
        /** 待收货 */
        const val STATUS_TO_RECEIVE = 3
        /** 交易完成 */
        const val STATUS_COMPLETE = 4
        /** 待评论 */
        const val STATUS_TO_DISCUSS = 5
        /** 待付款待办事项 */
        const val TO_DO_PAY = 1
        /** 无待办事项 */
        const val TO_DO_NONE = 0
        /** 可查看历史物流 */
        const val CAN_VIEW_HIS_YES = 1
        /** 可退换 */
        const val CAN_RETURN_CHANGE_YES = 1
        /** 不可退换 */
        const val CAN_RETURN_CHANGE_NO = 0
        /** 可完成订单 */
        const val CAN_FINISH_ORDER = 1
        /** 可提货 */
        const val CAN_SHOW_PICK_UP = 1
        /** 可评论 */
        const val CAN_SHOW_DISCUSS = "1"
        /** 订单已支付 */
        const val ORDER_STATUS_HAS_PAY = 1
    }


    // Builds the summary by argument position: orderTime goes into createTime and pickupSelected
    // into type, so a pickupSelected of 1 gives type 1. The other fields pass through unchanged,
    // and the rest, including the group-buy data, is dropped. Five of the seven arguments are
    // Strings, so swapping two of them would still compile.
    fun convertSimpleOrderItem(): SimpleOrderItem {
        return SimpleOrderItem(id,
                orderId,
                statusMsg,
                orderTime,
                expressCompany,
                expressNo,
                pickupSelected)
    }
}
