/*
 * Fetches the address list through one lazily created AddressApi and passes the outcome to
 * AddressListActivity.
 */
package com.qihoo.mall.address

import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.address.entity.AddressResult
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult

class AddressListPresenter(contentView: AddressListActivity) : BasePresenter<AddressListActivity, AddressApi>(contentView) {
    private var model: AddressApi? = null

    override fun getModel() = obtainModel()

    fun obtainModel(): AddressApi? {
        if (model == null) {
            model = AddressApi(contentView)
        }
        return model
    }

    /**
     * forceServer defaults to false, and of the callers shown only the RestartEvent handler passes
     * true. An error goes straight to the network-error state. A success with null data also ends
     * there, through showAddressResult.
     */
    fun loadAddressList(forceServer: Boolean = false) {
        obtainModel()?.fetchAddressList(forceServer, object: ResponseCallback<AddressResult?> {
            override fun onError(error: HttpError) {
                contentView.setRefreshState(1)
            }

            override fun onSuccess(response: SimpleResult<AddressResult?>) {
                contentView.showAddressResult(response.data)
            }
        })
    }

}
