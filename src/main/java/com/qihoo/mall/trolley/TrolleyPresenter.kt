/*
 * Presenter for TrolleyFragment whose model is the TrolleyRepository object, and each of its
 * methods forwards to that object.
 */
package com.qihoo.mall.trolley

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.presenter.BasePresenter

class TrolleyPresenter(
  view: TrolleyFragment
) : BasePresenter<TrolleyFragment, TrolleyRepository>(view) {

  fun getController() = TrolleyRepository

  override fun getModel(): TrolleyRepository = getController()

  fun loadTrolley(context: Context?) = getController().loadTrolley(context)

  fun loadSuggest(context: Context?) = getController().loadSuggest(context)

  /**
   * Attaching starts a cart load with the given context.
   */
  fun onAttach(context: Context) {
    getController().loadTrolley(context)
  }

  fun onDetach(context: Context) {
    getController().loadSuggest(context)
  }
}
