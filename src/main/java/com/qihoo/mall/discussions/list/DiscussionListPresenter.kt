/*
 * Loads tag-filtered, paged discussions for one SKU and publishes each result on the default
 * EventBus as a DiscussionPage instead of returning it. The first reload, with no tag selected,
 * fetches the tag list, marks the first tag selected, then requests page 1 with reloadTags so the
 * tags travel with that page. selectTag switches the filter and restarts at page 1, and later
 * loadDiscussions calls page forward. tags, selectedTag and pageNum are shared between the public
 * calls and the network callbacks.
 */
package com.qihoo.mall.discussions.list

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.discussions.DiscussionUrls
import com.qihoo.mall.discussions.data.DiscussionTag
import com.qihoo.mall.discussions.data.DiscussionTagBundle
import com.qihoo.mall.discussions.data.DiscussionsBundle
import com.qihoo.mall.discussions.model.DiscussionPage
import org.greenrobot.eventbus.EventBus

class DiscussionListPresenter(private val context: Context?, id: String) : ContextInitializer {
    private var tags: List<DiscussionTag>? = null
    private var selectedTag: DiscussionTag? = null
    var skuId = id
        private set
    /**
     * The next page to request, starting at 1; reload and selectTag reset it, and only a
     * successful page that reports more advances it.
     */
    private var pageNum = 1

    override fun init(context: Context?) {
        reload()
    }

    fun reload() {
        pageNum = 1
        // Once a tag is selected, reload skips the tag request and only refetches page 1 for that
        // tag.
        if (selectedTag == null) loadTags() else loadDiscussions(reloadTags = false, reset = true)
    }

    fun selectTag(tag: DiscussionTag) {
        // Selecting the current tag again sends no request and keeps the page count.
        if (selectedTag == tag) return
        selectedTag?.let { it.selected = false }
        selectedTag = tag
        selectedTag?.let { it.selected = true }
        pageNum = 1
        loadDiscussions(reloadTags = false, reset = true, loading = true)
    }

    fun loadDiscussions(reloadTags: Boolean = false, reset: Boolean = false, loading: Boolean = false) {
        // Captured so the success callback can tell whether the selection changed while the
        // request was in flight.
        val requestTag = selectedTag
        SimpleRequest.Builder(context, DiscussionsBundle::class.java)
                .setUrl(DiscussionUrls.INSTANCE.tagCommentUrl)
                .addHeader("skuId", skuId)
                .addHeader("tagId", selectedTag?.id ?: "")
                .addHeader("pageNum", pageNum.toString())
                .addHeader("pageSize", 20.toString())
                .setLoadingEnabled(loading)
                .setCallback(object : ResponseCallback<DiscussionsBundle> {
                    override fun onError(error: HttpError) {
                        // A failure publishes no tags and no discussions, with hasMore set to
                        // true; pageNum is unchanged, so the next call asks for the same page
                        // again.
                        EventBus.getDefault().post(DiscussionPage(skuId, null, null, reset, true))
                    }

                    override fun onSuccess(response: SimpleResult<DiscussionsBundle>) {
                        // A response for a tag that is no longer selected is dropped.
                        if (requestTag !== selectedTag) return
                        // Tags are attached only to the page that follows a tag-list load.
                        val newTags = if (reloadTags) tags else null
                        val data = response.data
                        // total is compared with pageNum as a page count, and missing data counts
                        // as 1, so page 1 then reports no more. Example: total 3 and pageNum 2
                        // gives hasMore true and pageNum 3; on page 3 hasMore is false and pageNum
                        // stays at 3.
                        val total = data?.total ?: 1
                        val hasMore = pageNum < total
                        EventBus.getDefault().post(DiscussionPage(skuId, newTags, data?.discussions, reset, hasMore))
                        if (hasMore) pageNum++
                    }
                })
                .buildPost()
    }

    private fun loadTags() {
        SimpleRequest.Builder(context, DiscussionTagBundle::class.java)
                .setUrl(DiscussionUrls.INSTANCE.tagListUrl)
                .addHeader("skuId", skuId)
                .setCallback(object : ResponseCallback<DiscussionTagBundle> {
                    override fun onError(error: HttpError) {
                        // If the tag list fails, discussions still load with no tag filter, and no
                        // tags are published with them.
                        loadDiscussions(reset = true)
                    }

                    override fun onSuccess(response: SimpleResult<DiscussionTagBundle>) {
                        val data = response.data
                        tags = data?.tags
                        // A null or empty tag list leaves selectedTag null, so the next reload
                        // requests the tags again.
                        tags?.getOrNull(0)?.let {
                            it.selected = true
                            selectedTag = it
                        }
                        loadDiscussions(reloadTags = true, reset = true)
                    }

                })
                .buildPost()
    }

}
