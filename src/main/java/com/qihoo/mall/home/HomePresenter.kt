/*
 * Presenter for HomeFragment whose model is the HomeConfigRepository singleton; loadConfig starts
 * a request without cache fallback.
 */
package com.qihoo.mall.home

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.presenter.BasePresenter

class HomePresenter(fragment: HomeFragment) : BasePresenter<HomeFragment, HomeConfigRepository>(fragment) {
    override fun getModel(): HomeConfigRepository? = getRepository()

    fun loadConfig(context: Context?) {
        getRepository()?.requestConfig(context)
    }

    fun getRepository(): HomeConfigRepository {
        return HomeConfigRepository
    }
}
