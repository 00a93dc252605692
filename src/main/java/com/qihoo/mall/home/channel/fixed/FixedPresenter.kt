/*
 * Connects a CategoryFragment to a CategoryDataLoader, which getModel creates from the fragment's
 * context and url on first use and then reuses. setCallback starts a load that reports to the
 * given callback.
 */
package com.qihoo.mall.home.channel.fixed

import com.qihoo.frame.presenter.BasePresenter

class FixedPresenter(private val fragment: CategoryFragment) : BasePresenter<CategoryFragment, CategoryDataLoader>(fragment)  {
    private var model: CategoryDataLoader? = null

    override fun getModel(): CategoryDataLoader? {
        if (model == null) {
            model = CategoryDataLoader(fragment.context, fragment.url)
        }
        return model
    }

    fun setCallback(callback: CategoryDataLoader.CategoriesCallback) {
        getModel()?.load(callback)
    }

    fun isReady(): Boolean {
        return getModel()?.isLoading() ?: false
    }
}
