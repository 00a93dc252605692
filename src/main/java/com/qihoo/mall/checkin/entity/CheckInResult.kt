/*
 * Gson model of a check-in response: a status code, an optional message, the total and continuous
 * sign-in day counts, and an optional pop read from "continuousSigninAwards".
 */
package com.qihoo.mall.checkin.entity

import com.google.gson.annotations.SerializedName

data class CheckInResult(
        @SerializedName("signin_status")
        var signInStatus: Int,

        @SerializedName("signin_msg")
        var signInMsg: String? = null,

        @SerializedName("signin_days")
        var signInDays: Int,

        @SerializedName("continuous_signin_days")
        var continuousSignInDays: Int,

        @SerializedName("continuousSigninAwards")
        val pop: CheckInResultPop?
)
