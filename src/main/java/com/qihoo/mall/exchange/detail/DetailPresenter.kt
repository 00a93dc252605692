/*
 * Loads one exchange detail for ExchangeDetailActivity. loadDetail asks a lazily created
 * ExchangeDetailModel to fetch the record by id. On success it passes the response data to
 * showDetail, and on error it switches the screen to state 1.
 */
package com.qihoo.mall.exchange.detail

import android.content.Context
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.exchange.entity.ExchangeDetail

/**
 * 自定义封装presenter
 */
class DetailPresenter(contentView: ExchangeDetailActivity) :
    BasePresenter<ExchangeDetailActivity, ExchangeDetailModel>(contentView) {

    private var model: ExchangeDetailModel? = null

    /**
     * Overrides the base getter by delegating to obtainModel, so the model is built on first use
     * rather than in the constructor.
     */
    override fun getModel(): ExchangeDetailModel?{
        return obtainModel()
    }

    fun loadDetail(id: String){
        getModel()?.fetchDetail(id, object: ResponseCallback<ExchangeDetail>{
            override fun onError(error: HttpError) {
                // 加载失败状态
                (contentView as ExchangeDetailActivity).switchState(1)
            }

            override fun onSuccess(response: SimpleResult<ExchangeDetail>) {
                (contentView as ExchangeDetailActivity).showDetail(response.data)
            }
        })
    }


    /**
     * Creates the model once, passing the view cast to Context, and returns the same instance on
     * every later call.
     */
    fun obtainModel(): ExchangeDetailModel {
        if(model == null) {
            this.model = ExchangeDetailModel(contentView as Context?)
        }
        return model!!
    }
}
