/*
 * Creates one SuggestPresenter on first use, bound to the activity's request id, and forwards
 * refresh to its reload (back to page 1) and loadMore to a further suggestion request.
 */
package com.qihoo.mall.discussions.success

import com.qihoo.frame.presenter.BasePresenter

class SuccessPresenter(private val activity: DiscussionsPostSuccessActivity) : BasePresenter<DiscussionsPostSuccessActivity, SuggestPresenter>(activity) {
    private var suggestPresenter: SuggestPresenter? = null

    override fun getModel(): SuggestPresenter? {
        // The model is cached, so later calls reuse the same page state.
        if (suggestPresenter == null) {
            suggestPresenter = SuggestPresenter(activity, activity.getRequestId())
        }
        return suggestPresenter
    }

    fun refresh() {
        getModel()?.reload()
    }

    fun loadMore() {
        getModel()?.loadSuggestions()
    }
}
