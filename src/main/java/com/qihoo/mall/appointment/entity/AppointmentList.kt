/*
 * Holds a nullable list of appointment entries with paging info.
 */
package com.qihoo.mall.appointment.entity

import com.qihoo.mall.data.page.PageInfo

data class AppointmentList(
    var book: List<AppointmentItem>?,
    var page: PageInfo
)
