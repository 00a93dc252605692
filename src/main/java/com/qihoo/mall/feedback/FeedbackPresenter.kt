/*
 * Connects FeedbackActivity to FeedbackRepository. submit sends the text through a repository
 * created on first use and routes the result back to the activity: a message or default toast on
 * error, onSubmitSuccess on success.
 */
package com.qihoo.mall.feedback

import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult

class FeedbackPresenter(contentView: FeedbackActivity) : BasePresenter<FeedbackActivity, FeedbackRepository>(contentView) {

    private var repository: FeedbackRepository? = null

    /**
     * Creates the repository on the first call and reuses it, so getModel and submit share one
     * instance.
     */
    fun getRepository(): FeedbackRepository? {
        if (repository == null) {
            repository = FeedbackRepository(contentView)
        }
        return repository
    }

    override fun getModel(): FeedbackRepository? {
        return getRepository()
    }

    fun submit(content: String, contact: String) {
        getRepository()?.sendFeedback(content, contact, object : ResponseCallback<String> {
            override fun onError(error: HttpError) {
                // The server message is used only when errorCode is positive and the message is
                // not blank. For example, errorCode 0 or a message of only spaces falls back to
                // "提交失败".
                val message = if (error.errorCode > 0 && error.message != null && error.message!!.isNotBlank()) {
                    error.message
                } else {
                    "提交失败"
                }
                contentView.showToast(message)
            }

            override fun onSuccess(response: SimpleResult<String>) {
                contentView.onSubmitSuccess()
            }

        })
    }

}
