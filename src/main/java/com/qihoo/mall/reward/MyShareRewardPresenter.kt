/*
 * Relays the share-reward screen's four requests to ShareRewardRepository and routes each result
 * back to the activity. Every load method passes an anonymous ResponseCallback: onSuccess hands
 * result.data, which may be null, to the matching activity method, and onError turns the HttpError
 * into a message before calling the matching error method. The repository is created on first use
 * and cached, so all requests share one instance. Config failures differ from the others: they are
 * toasted here instead of being passed to the activity.
 */
package com.qihoo.mall.reward

import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.reward.entity.MyReward
import com.qihoo.mall.reward.entity.ShareRecordList
import com.qihoo.mall.reward.entity.ShareRewardConfig
import com.qihoo.mall.reward.entity.ShareRewardList

class MyShareRewardPresenter(contentView: MyShareRewardActivity) :
    BasePresenter<MyShareRewardActivity, ShareRewardRepository>(contentView) {

    private var model: ShareRewardRepository? = null

    override fun getModel(): ShareRewardRepository {
        return getRepository()
    }

    /**
     * The first call builds the repository with contentView and stores it; getModel and every load
     * method get this same instance afterwards.
     */
    fun getRepository(): ShareRewardRepository {
        model?.let {
            return it
        }
        val newModel = ShareRewardRepository(contentView)
        model = newModel
        return newModel
    }

    fun loadShareRecords(pageIndex: String) {
        getRepository().loadShareRecords(pageIndex, object: ResponseCallback<ShareRecordList> {
            override fun onError(error: HttpError) {
                // The server message is used only for a positive error code with non-blank text;
                // for example, code 0, or code 500 with an empty message, falls back to the
                // generic network text, so errorMsg is never null.
                val errorMsg = if(error.errorCode > 0 && !error.message.isNullOrBlank()) {
                    error.message
                } else {
                    "网络连接异常"
                }
                contentView.showRecordListError(errorMsg)
            }

            override fun onSuccess(result: SimpleResult<ShareRecordList>) {
                // result.data can be null; onRecordListLoaded treats null like a failed page.
                contentView.onRecordListLoaded(result.data)
            }
        })
    }

    fun loadShareRewards(pageIndex: String) {
        getRepository().loadRewardList(pageIndex, object: ResponseCallback<ShareRewardList> {
            override fun onError(error: HttpError) {
                val errorMsg = if(error.errorCode > 0 && !error.message.isNullOrBlank()) {
                    error.message
                } else {
                    "网络连接异常"
                }
                contentView.showRewardListError(errorMsg)
            }

            override fun onSuccess(result: SimpleResult<ShareRewardList>) {
                // Null or empty data is handled in onRewardListLoaded as a failure.
                contentView.onRewardListLoaded(result.data)
            }
        })
    }

    fun loadMyReward() {
        getRepository().loadMyReward(object: ResponseCallback<MyReward> {
            override fun onError(error: HttpError) {
                val errorMsg = if(error.errorCode > 0 && !error.message.isNullOrBlank()) {
                    error.message
                } else {
                    "网络连接异常"
                }
                contentView.showMyRewardError(errorMsg)
            }

            override fun onSuccess(result: SimpleResult<MyReward>) {
                // A null summary makes onMyRewardLoaded show the network error instead of loading
                // the record list.
                contentView.onMyRewardLoaded(result.data)
            }
        })
    }

    fun loadShareConfig() {
        getRepository().loadConfig(object: ResponseCallback<ShareRewardConfig> {
            override fun onError(error: HttpError) {
                val errorMsg = if(error.errorCode > 0 && !error.message.isNullOrBlank()) {
                    error.message
                } else {
                    "网络连接异常"
                }
                // Unlike the other loads, no activity callback runs on failure, so the points
                // dialog does not open.
                errorMsg?.let {
                    toastShort(errorMsg)
                }
            }

            override fun onSuccess(result: SimpleResult<ShareRewardConfig>) {
                contentView.showShareExplain(result.data)
            }

        })
    }

}
