/*
 * Sends the discussion requests for one order through SimpleRequest and reports every outcome as
 * an EventBus event instead of returning it. loadCache answers with a DiscussionSection,
 * uploadImages with one DiscussionItemInfo after all discussions have replied, and submitComments
 * with a DiscussionOption that carries the isSubmitAction flag. Each event carries orderId.
 */
package com.qihoo.mall.discussions.edit

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.discussions.DiscussionUrls
import com.qihoo.mall.discussions.data.DiscussionData
import com.qihoo.mall.discussions.data.DiscussionPostResult
import com.qihoo.mall.discussions.data.DiscussionsCache
import com.qihoo.mall.discussions.model.DiscussionItemInfo
import com.qihoo.mall.discussions.model.DiscussionOption
import com.qihoo.mall.discussions.model.DiscussionSection
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import java.util.ArrayList
import java.util.HashMap

class DiscussionUploader(private val context: Context, orderId: String) : ContextInitializer {

    /**
     * Set once from the constructor; the private setter keeps outside code from changing it.
     */
    var orderId: String = orderId
        private set

    /**
     * When run as a ContextInitializer, the context passed in is ignored and the constructor's
     * context is used.
     */
    override fun init(context: Context?) {
        loadCache()
    }

    fun loadCache() {
        SimpleRequest.Builder(
            context,
            DiscussionsCache::class.java
        ).url(DiscussionUrls.INSTANCE.getWmByOrderUrl())
            .addParam("orderId", orderId)
            .get()
            .callback(object : ResponseCallback<DiscussionsCache> {
                // A failed fetch still posts a DiscussionSection, with null discussions, so a
                // listener gets an event either way.
                override fun onError(e: HttpError) {
                    EventBus.getDefault()
                        .post(DiscussionSection(orderId, null))
                }

                override fun onSuccess(t: SimpleResult<DiscussionsCache>) {
                    EventBus.getDefault()
                        .post(DiscussionSection(orderId, t.data?.discussions))
                }
            }).build()
    }

    fun uploadImages(discussions: ArrayList<DiscussionData>) {
        // results is shared by the callbacks of every request and acts as the completion counter.
        // With 3 discussions, the event is posted on the third callback, whichever request
        // finishes last. An empty list sends nothing and posts nothing.
        val results = arrayListOf<DiscussionPostResult>()
        discussions.forEach { discussion ->
            val fileMap = HashMap<String, Any>()
            val size = discussion.selectedImagePaths.size
            repeat(size) { i ->
                fileMap["file[$i]"] = discussion.selectedImagePaths[i]
            }
            // Each discussion gets its own multipart request, with its image paths in the file
            // param and its own JSON in comments.
            SimpleRequest.Builder(context, Any::class.java).url(DiscussionUrls.INSTANCE.getFollowImgUrl())
                .isMultiPart(true)
                .addParam("file", discussion.selectedImagePaths)
                .addParam("comments", discussion.toJson().toString())
                .callback(object : ResponseCallback<Any> {
                    override fun onError(e: HttpError) {
                        results.add(DiscussionPostResult(e.errorCode, e.message))
                        // Errors count toward completion too, so one failed upload does not hold
                        // back the final event.
                        if (results.size == discussions.size) {
                            postUploadResult(results)
                        }
                    }

                    override fun onSuccess(t: SimpleResult<Any>) {
                        results.add(DiscussionPostResult(t.code, t.message))
                        if (results.size == discussions.size) {
                            postUploadResult(results)
                        }
                    }
                }).build()
        }
    }

    fun submitComments(discussions: ArrayList<DiscussionData>, isSubmitAction: Boolean) {
        val commentParam = JSONArray()
        discussions.forEach {
            // Unlike uploadImages, all discussions go in one request, built with toCacheJson
            // rather than toJson.
            commentParam.put(it.toCacheJson())
        }
        // isPost is false for a submit action and true otherwise, against the same URL.
        SimpleRequest.Builder(context, Any::class.java).url(DiscussionUrls.INSTANCE.getTemporaryExistUrl())
            .addParam("comments", commentParam.toString())
            .isPost(!isSubmitAction)
            .callback(object : ResponseCallback<Any> {
                override fun onError(e: HttpError) {
                    EventBus.getDefault()
                        .post(DiscussionOption(orderId, e.errorCode, e.message, isSubmitAction))
                }

                override fun onSuccess(t: SimpleResult<Any>) {
                    EventBus.getDefault()
                        .post(DiscussionOption(orderId, t.code, t.message, isSubmitAction))
                }
            }).build()
    }

    // Posts the first successful result, or the first result when none succeeded
    private fun postUploadResult(results: ArrayList<DiscussionPostResult>) {
        results.forEach {
            if (it.code == HttpError.ErrorCode.SUCCESS.code) {
                EventBus.getDefault()
                    .post(DiscussionItemInfo(orderId, it.code, it.message))
                return
            }
        }
        // Reached only when no result has the SUCCESS code; codes [500, 401] post 500. results is
        // non-empty here, since a callback adds to it before calling.
        EventBus.getDefault()
            .post(DiscussionItemInfo(orderId, results[0].code, results[0].message))
    }
}
