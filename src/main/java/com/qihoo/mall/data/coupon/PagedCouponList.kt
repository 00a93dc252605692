/*
 * One page of coupons, with the current page number and total pages.
 */
package com.qihoo.mall.data.coupon

data class PagedCouponList(
      val page: Int,
      val totalPage: Int,
      val coupons: List<Coupon>?
)
