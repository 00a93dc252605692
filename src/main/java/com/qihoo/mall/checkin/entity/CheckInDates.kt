/*
 * Gson model holding two lists of Date: award entries and sign-in entries.
 */
package com.qihoo.mall.checkin.entity

import com.google.gson.annotations.SerializedName

data class CheckInDates(
        @SerializedName("award_list")
        var awardList: List<Date>,

        @SerializedName("signin_list")
        var signInList: List<Date>
)
