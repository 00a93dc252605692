/*
 * Links CouponListFragment to CouponRepository. The repository is created on first use, and each
 * request's callback is turned into a call on the fragment.
 */
package com.qihoo.mall.coupon

import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.coupon.PagedCouponList

class CouponPresenter(contentView: CouponListFragment) : BasePresenter<CouponListFragment, CouponRepository>(contentView) {

    private var repository: CouponRepository? = null

    override fun getModel(): CouponRepository? {
        return getRepository()
    }

    fun getRepository(): CouponRepository? {
        if (repository == null) {
            repository = CouponRepository()
        }
        return repository
    }

    fun loadCoupons(page: String, type: String) {
        getRepository()?.requestCoupons(contentView.context, page, type, object : ResponseCallback<PagedCouponList> {
            // Any HTTP error is reported as state 1, so the fragment shows an error or lowers the
            // page number, depending on the page.
            override fun onError(error: HttpError) {
                contentView.onLoadComplete(1)
            }

            override fun onSuccess(response: SimpleResult<PagedCouponList>) {
                // Null data is passed on unchanged, and onCouponsLoaded handles it the same way as
                // a failure.
                contentView.onCouponsLoaded(response.data)
            }
        })
    }
}
