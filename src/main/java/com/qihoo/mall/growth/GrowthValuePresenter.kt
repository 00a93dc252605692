/*
 * Fetches the three parts of the growth value page through a lazily created GrowthRequester and
 * passes each successful body to the matching show method on the activity. Only a user-info
 * failure is reported, as the network-error state. Detail and quest failures are dropped and leave
 * those views as they were.
 */
package com.qihoo.mall.growth

import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.user.UserInfo
import com.qihoo.mall.growth.entity.ValueDetail
import com.qihoo.mall.growth.entity.ValueQuests

class GrowthValuePresenter(contentView: GrowthValueActivity) :
    BasePresenter<GrowthValueActivity, GrowthRequester>(contentView) {

    private var api: GrowthRequester? = null

    override fun getModel() = getApi()

    /**
     * Creates the requester on first use and reuses it afterwards; it also serves as the base
     * presenter's model.
     */
    fun getApi(): GrowthRequester? {
        if (null == api) {
            api = GrowthRequester(contentView)
        }
        return api
    }

    fun loadUserInfo() {
        getApi()?.fetchUserInfo(object : ResponseCallback<UserInfo> {
            override fun onSuccess(userInfoResult: SimpleResult<UserInfo>) {
                // The body may be null; showUserInfo then hides the level and VIP areas.
                contentView.showUserInfo(userInfoResult.data)
            }

            override fun onError(error: HttpError) {
                // State 1 makes the activity show its network-error view.
                contentView.setLoadState(1)
            }
        })
    }

    fun loadValueDetail() {
        getApi()?.fetchValueDetail(object : ResponseCallback<ValueDetail> {
            override fun onSuccess(detailResult: SimpleResult<ValueDetail>) {
                contentView.showValueDetail(detailResult.data)
            }

            override fun onError(error: HttpError) {
            }
        })
    }

    fun loadValueQuests() {
        getApi()?.fetchValueQuests(object : ResponseCallback<ValueQuests> {
            override fun onSuccess(questResult: SimpleResult<ValueQuests>) {
                contentView.showQuests(questResult.data)
            }

            override fun onError(error: HttpError) {
            }

        })
    }
}
