/*
 * Requests the hot suggestion list for the post-success screen and posts each outcome on the
 * default EventBus as a DiscussionProductList carrying id, which the receiving screen matches
 * against its own. reload sets pageNum to 1 before it requests. loadSuggestions sends no page
 * value and never changes pageNum, so every result reports pageNum == 1 as its reset flag.
 */
package com.qihoo.mall.discussions.success

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.suggest.Suggest
import com.qihoo.mall.discussions.DiscussionUrls
import com.qihoo.mall.discussions.model.DiscussionProductList
import org.greenrobot.eventbus.EventBus

class SuggestPresenter(private val context: Context, private val id: String) : ContextInitializer {
    private var pageNum = 1

    override fun init(context: Context?) {
        reload()
    }

    fun reload() {
        pageNum = 1
        loadSuggestions()
    }

    fun loadSuggestions() {
        SimpleRequest.Builder(context, Suggest::class.java)
                .setUrl(DiscussionUrls.INSTANCE.hotListUrl)
                .asArray("suggest")
                .setCallback(object : ResponseCallback<Suggest> {
                    override fun onError(error: HttpError) {
                        // A failure posts null products, so a receiver that handles the reset flag
                        // clears its list and shows its error state.
                        EventBus.getDefault().post(DiscussionProductList(id, null, pageNum == 1, false))
                    }

                    override fun onSuccess(response: SimpleResult<Suggest>) {
                        val data = response.data
                        val items = data?.suggest
                        // Each result is posted with expanded false, which turns off further
                        // load-more requests on the receiving screen.
                        EventBus.getDefault().post(DiscussionProductList(id, items, pageNum == 1, false))
                    }
                })
                .buildPost()
    }
}
