/*
 * Connects the share-reward screen to its repository. Each load method asks the repository for one
 * kind of data and sends the result back to the activity: the success hook gets the response
 * payload, and the error hook gets the error's extra text, or a built-in fallback message when
 * that text is null. The activity is both the view that receives results and the Context handed to
 * the repository. The loads are independent and need no particular order; the only state kept is
 * the cached repository.
 */
package com.qihoo.mall.reward

import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.reward.entity.ShareRewardConfig
import com.qihoo.mall.reward.entity.ShareRewardList
import com.qihoo.mall.reward.entity.ShareRewardNewsList

class ShareRewardPresenter(contentView: ShareRewardActivity) : BasePresenter<ShareRewardActivity, ShareRewardRepository>(contentView) {
    /**
     * Starts null and is filled on the first getRepository call, so every load and the framework
     * share one instance.
     */
    private var repository: ShareRewardRepository? = null
    /**
     * Delegates to getRepository so the base presenter sees the same lazily built instance as the
     * load methods.
     */
    override fun getModel(): ShareRewardRepository? {
        return getRepository()
    }

    /**
     * The page value is forwarded untouched; the repository sends it as a request header together
     * with a fixed page size of 10.
     */
    fun loadRewardList(page: String) {
        getRepository()?.loadRewardList(
            page,
            object : ResponseCallback<ShareRewardList> {
                override fun onSuccess(simpleResult: SimpleResult<ShareRewardList>) {
                    contentView.onListLoaded(simpleResult.data)
                }

                override fun onError(httpError: HttpError) {
                    contentView.showListError(httpError.extra ?: "获取数据失败")
                }
            })
    }

    fun loadRewardNews() {
        getRepository()?.loadRewardNews(object : ResponseCallback<ShareRewardNewsList> {
            override fun onSuccess(simpleResult: SimpleResult<ShareRewardNewsList>) {
                contentView.onNewsLoaded(simpleResult.data)
            }

            override fun onError(httpError: HttpError) {
                contentView.onNewsError(httpError.extra ?: "获取数据失败!!")
            }
        })
    }

    fun loadConfig() {
        getRepository()?.loadConfig(object : ResponseCallback<ShareRewardConfig> {
            override fun onSuccess(simpleResult: SimpleResult<ShareRewardConfig>) {
                contentView.onConfigLoaded(simpleResult.data)
            }

            override fun onError(httpError: HttpError) {
                contentView.onConfigError(httpError.extra ?: "获取数据失败！")
            }
        })
    }

    /**
     * Builds the repository on the first call, using the activity as its Context, and returns that
     * same object afterwards, so this never yields null in practice.
     */
    fun getRepository(): ShareRewardRepository? {
        if (repository == null) {
            repository = ShareRewardRepository(contentView)
        }
        return repository
    }

}
