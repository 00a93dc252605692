/*
 * Holds one lazily created ProductDataLoader for the activity. loadProduct switches it to a new id
 * and requests with loading shown, while refresh repeats the request for the current id.
 */
package com.qihoo.mall.product

import com.qihoo.frame.presenter.BasePresenter

class ProductPresenter(private val activity: ProductActivity) : BasePresenter<ProductActivity, ProductDataLoader>(activity) {

    private var productLoader: ProductDataLoader? = null

    override fun getModel(): ProductDataLoader? {
        return getLoader()
    }

    fun getLoader(): ProductDataLoader? {
        if (productLoader == null) {
            // A null productId becomes an empty id.
            productLoader = ProductDataLoader(activity, activity.productId ?: "")
        }
        return productLoader
    }

    fun loadProduct(id: String) {
        val loader = getLoader()
        loader?.id = id
        loader?.requestProduct(true)
    }

    fun refresh(enabled: Boolean = false) {
        val loader = getLoader()
        loader?.requestProduct(enabled)
    }
}
