/*
 * Issues the share-reward network calls. Each method builds a SimpleRequest for one endpoint from
 * RewardUrls, names the class the response is parsed into, passes the caller's callback through
 * untouched and fires it as a POST. Paged calls put the page number and page size into request
 * headers rather than the body. The stored Context may be null and is handed to every builder as
 * it is; results reach the caller only through the callback.
 */
package com.qihoo.mall.reward

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.reward.entity.MyReward
import com.qihoo.mall.reward.entity.ShareRecordList
import com.qihoo.mall.reward.entity.ShareRewardConfig
import com.qihoo.mall.reward.entity.ShareRewardList
import com.qihoo.mall.reward.entity.ShareRewardNewsList

class ShareRewardRepository(private val context: Context?) : ContextInitializer {

    fun loadConfig(responseCallback: ResponseCallback<ShareRewardConfig>?) {
        SimpleRequest.Builder(
            context,
            ShareRewardConfig::class.java
        )
            .setUrl(RewardUrls.configV2)
            .setCallback(responseCallback)
            .buildPost()
    }

    /**
     * Asks for 10 entries per page; page arrives as a string and is placed in the "page" header
     * verbatim.
     */
    fun loadRewardList(page: String, responseCallback: ResponseCallback<ShareRewardList>?) {
        SimpleRequest.Builder(
            context,
            ShareRewardList::class.java
        )
            .setUrl(RewardUrls.share)
            .addHeader("page", page)
            .addHeader("size", "10")
            .setCallback(responseCallback)
            .buildPost()
    }

    fun loadRewardNews(responseCallback: ResponseCallback<ShareRewardNewsList>?) {

        // This is the only request that explicitly sets a parameter map, and the map it sets is
        // empty.
        SimpleRequest.Builder<ShareRewardNewsList>(
            context,
            ShareRewardNewsList::class.java
        )
            .setUrl(RewardUrls.news)
            .setParams(HashMap())
            .setCallback(responseCallback)
            .buildPost()

    }

    /**
     * Uses a smaller page size of 5, so callers paging through records step by five entries per
     * request.
     */
    fun loadShareRecords(page: String, responseCallback: ResponseCallback<ShareRecordList>?) {
        SimpleRequest.Builder(
            context,
            ShareRecordList::class.java
        )
            .setUrl(RewardUrls.records)
            .addHeader("page", page)
            .addHeader("size", "5")
            .setCallback(responseCallback)
            .buildPost()
    }

    fun loadMyReward(responseCallback: ResponseCallback<MyReward>?) {
        SimpleRequest.Builder(
            context,
            MyReward::class.java
        )
            .setUrl(RewardUrls.myReward)
            .setCallback(responseCallback)
            .buildPost()
    }

    companion object {
    }
}
