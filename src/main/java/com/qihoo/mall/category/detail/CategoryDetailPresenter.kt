/*
 * Presenter that lazily creates one CategoryDetailLoader from the fragment's context, category
 * type and id, and starts a load on each refresh.
 */
package com.qihoo.mall.category.detail

import com.qihoo.frame.presenter.BasePresenter

class CategoryDetailPresenter(
    private val fragment: CategoryDetailFragment,
    private val callback: CategoryDetailLoader.Callback2
) : BasePresenter<CategoryDetailFragment, CategoryDetailLoader>(fragment) {

    private var delegate: CategoryDetailLoader? = null

    override fun getModel(): CategoryDetailLoader? = getDelegate()

    /**
     * Builds the loader on the first call only. Later calls reuse it, so changes to the fragment's
     * categoryType or categoryId after that are not picked up.
     */
    fun getDelegate(): CategoryDetailLoader? {
        if (delegate == null) {
            delegate = CategoryDetailLoader(fragment.context, fragment.categoryType, fragment.categoryId, callback)
        }
        return delegate
    }

    fun refresh() {
        getDelegate()?.load()
    }
}
