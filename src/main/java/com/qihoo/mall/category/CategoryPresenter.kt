/*
 * Forwards load requests from CategoryFragment to the singleton CategoryLoader, which serves as
 * this presenter's model.
 */
package com.qihoo.mall.category

import android.content.Context
import com.qihoo.frame.presenter.BasePresenter

class CategoryPresenter(fragment: CategoryFragment) : BasePresenter<CategoryFragment, CategoryLoader>(fragment) {

    fun loadCategories(context: Context?) {
        getModel()?.loadCategories(context)
    }

    override fun getModel(): CategoryLoader? {
        return CategoryLoader
    }
}
