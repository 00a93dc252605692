/*
 * Forwards the editor screen's cache load, image upload and comment submit calls to one
 * DiscussionUploader. The uploader is built lazily for the activity's order on first use, so all
 * three calls share it and its orderId.
 */
package com.qihoo.mall.discussions.edit

import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.discussions.data.DiscussionData
import java.util.ArrayList

class DiscussionEditPresenter(private val activity: DiscussionsEditorActivity) : BasePresenter<DiscussionsEditorActivity, DiscussionUploader>(activity) {

    private var model: DiscussionUploader? = null

    override fun getModel(): DiscussionUploader? {
        return getUploader()
    }

    fun showDiscussions(discussions: ArrayList<DiscussionData>) {
        getUploader()?.uploadImages(discussions)
    }

    fun submitDiscussions(discussions: ArrayList<DiscussionData>, isSubmitAction: Boolean) {
        getUploader()?.submitComments(discussions, isSubmitAction)
    }

    /**
     * Creates the uploader on the first call; activity.orderId must be non-null by then or the !!
     * throws.
     */
    fun getUploader(): DiscussionUploader? {
        if (model == null) {
            model = DiscussionUploader(
                activity,
                activity.orderId!!
            )
        }
        return model
    }

    fun loadDiscussions() {
        getUploader()?.loadCache()
    }
}
