/*
 * An exception that carries a numeric error code, defaulting to UNKNOWN, plus an optional extra
 * string. The constructors follow Exception's message and cause forms, and each one sets the code.
 */
package com.qihoo.frame.network

class HttpError : Exception {

    var errorCode = ErrorCode.UNKNOWN.code
    var extra: String? = null

    /**
     * Leaves both the message and the cause null.
     */
    constructor(errorCode: Int) {
        this.errorCode = errorCode
    }

    constructor(message: String?, errorCode: Int = ErrorCode.UNKNOWN.code) : super(message) {
        this.errorCode = errorCode
    }

    constructor(message: String?, e: Throwable? = null, errorCode: Int = ErrorCode.UNKNOWN.code) : super(message, e) {
        this.errorCode = errorCode
    }

    constructor(e: Throwable?, errorCode: Int = ErrorCode.UNKNOWN.code) : super(e) {
        this.errorCode = errorCode
    }

    /**
     * Two strings select this form: the first is stored as extra and the second becomes the
     * exception message.
     */
    constructor(extra: String?, message: String?, errorCode: Int = ErrorCode.UNKNOWN.code) : this(message, errorCode) {
        this.extra = extra
    }

    /**
     * The codes mix an HTTP status (OK is 200), business results (0, small positive values and the
     * 700xx order outcomes) and failures in the negative -8000xx range.
     */
    public enum class ErrorCode(val code: Int) {
        /**
         * HTTP STATUS 200
         */
        OK(200),

        SUCCESS(0),

        /**
         * 用户登录失败
         */
        LOGIN_FAIL(1),

        /**
         * 用户抢购未中
         * 未抢购到商品
         */
        PRODUCT_RUSHING(13),

        /**
         * 商品信息错误
         * 商品已不存在
         */
        PRODUCT_MISSING(20),

        /**
         * 当商品抢购时全部被其它人购买了
         */
        ORDER_MANAGER_ALL_SOLD_OUT(70001),

        /**
         * 当预定商品抢购时部分商品被其它人购买了
         */
        ORDER_MANAGER_SOME_SOLD_OUT(70002),

        /**
         * 当预定商品抢购时部分商品提价了
         */
        ORDER_MANAGER_PRICE_CHANGED(70003),

        /**
         * 购买数超限或多次购买超限时
         */
        ORDER_MANAGER_OVER_BUY(70004),

        /**
         * 当赠品抢购时全部取走或已下架
         */
        ORDER_MANAGER_GIFT_SOLD_OUT(70006),

        /**
         * This is the default code for every constructor, and the field's initial value.
         */
        UNKNOWN(-800000),

        /**
         * 取消请求
         */
        CANCEL(-800001),

        /**
         * 连接错误
         */
        REQUEST_FAIL(-800002),

        INVALID_VALUE(-800003),

        /**
         * json格式解析错误
         */
        PARSE_FAIL(-800004)
    }
}
