/*
 * Connects DiscussionsListActivity to a lazily created DiscussionListPresenter. It forwards
 * reload, tag selection and load-more calls to that presenter.
 */
package com.qihoo.mall.discussions.list

import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.discussions.data.DiscussionTag

class DiscussionsListController(private val activity: DiscussionsListActivity) :
    BasePresenter<DiscussionsListActivity, DiscussionListPresenter>(activity) {

    override fun getModel(): DiscussionListPresenter? = getLoader()

    private var loader: DiscussionListPresenter? = null

    /**
     * Created on first use from activity.productId. That value must be non-null by then, or `!!`
     * throws.
     */
    fun getLoader(): DiscussionListPresenter? {
        if (loader == null) {
            loader =
                DiscussionListPresenter(
                    activity,
                    activity.productId!!
                )
        }
        return loader
    }

    /**
     * A null tag means reload everything. Any other tag is passed to the presenter's selectTag.
     */
    fun selectTag(tag: DiscussionTag? = null) {
        if (tag == null) {
            getLoader()?.reload()
        } else {
            getLoader()?.selectTag(tag)
        }
    }

    fun refresh() {
        getLoader()?.reload()
    }

    fun loadMore() {
        getLoader()?.loadDiscussions()
    }

}
