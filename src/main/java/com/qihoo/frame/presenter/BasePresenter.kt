/*
 * Base presenter that holds its view and forwards init to an optional model. onStart and onStop do
 * nothing unless a subclass overrides them.
 */
package com.qihoo.frame.presenter

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.view.BaseView

abstract class BasePresenter<T : BaseView, R : ContextInitializer>(val contentView: T) {

    abstract fun getModel(): R?

    open fun init(context: Context?) {
        getModel()?.init(context)
    }

    open fun onStart() {}

    open fun onStop() {}

}
