/*
 * Sends address changes from the detail screen through one lazily created AddressApi. Each call
 * passes a ResponseCallback that either shows a toast on error or calls back into
 * AddressDetailActivity on success. The reply body is never read, so the screen only learns
 * whether the call succeeded.
 */
package com.qihoo.mall.address

import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.mall.address.entity.AddressResult
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.address.AddressItem

class AddressDetailPresenter(contentView: AddressDetailActivity) : BasePresenter<AddressDetailActivity, AddressApi>(contentView) {
    /**
     * Created on first use by obtainModel and then reused, so every call from this presenter
     * shares one AddressApi bound to the same activity.
     */
    private var model: AddressApi? = null

    /**
     * Sends the base class's model lookup through obtainModel, so it gets the same cached
     * instance.
     */
    override fun getModel() = obtainModel()

    fun obtainModel(): AddressApi? {
        if (model == null) {
            model = AddressApi(contentView)
        }
        return model
    }

    fun addAddress(addressItem: AddressItem) {
        obtainModel()?.addAddress(addressItem, object: ResponseCallback<Any?> {
            override fun onError(error: HttpError) {
                // The server text is shown only when errorCode is positive and message is not
                // blank. Any other case uses the fixed add-failure text. For example, errorCode 0
                // with message "x" still shows the fallback.
                val message = if (error.errorCode > 0) {
                    if (!error.message.isNullOrBlank()) error.message else "添加失败，请稍后再试"
                } else {
                    "添加失败，请稍后再试"
                }
                if (message != null) {
                    toastShort(message)
                }
            }

            override fun onSuccess(response: SimpleResult<Any?>) {
                // A successful add closes the detail screen through the activity instead of
                // redrawing it here.
                contentView.finishWithAdd()
            }
        })
    }

    fun deleteAddress(addressId: String) {
        obtainModel()?.deleteAddress(addressId, object: ResponseCallback<Any?> {
            override fun onError(error: HttpError) {
                val message = if (error.errorCode > 0) {
                    // Delete failures follow the same rule but fall back to the edit-failure text.
                    if (!error.message.isNullOrBlank()) error.message else "编辑失败，请稍后再试"
                } else {
                    "编辑失败，请稍后再试"
                }
                if (message != null) {
                    toastShort(message)
                }
            }

            override fun onSuccess(response: SimpleResult<Any?>) {
                contentView.finishWithDelete()
            }
        })
    }

    fun editAddress(addressId: String, addressItem: AddressItem) {
        obtainModel()?.updateAddress(addressId, addressItem, object: ResponseCallback<Any?> {
            override fun onError(error: HttpError) {
                val message = if (error.errorCode > 0) {
                    if (!error.message.isNullOrBlank()) error.message else "编辑失败，请稍后再试"
                } else {
                    "编辑失败，请稍后再试"
                }
                if (message != null) {
                    toastShort(message)
                }
            }

            override fun onSuccess(response: SimpleResult<Any?>) {
                // Unlike add and delete, a successful edit keeps the screen open and only rebuilds
                // its action bar.
                contentView.refreshActionBar()
            }
        })
    }

    fun selectAddressForOrder(orderId: String, addressItem: AddressItem) {
        obtainModel()?.updateOrderAddress(orderId, addressItem, object: ResponseCallback<AddressResult?> {
            override fun onError(error: HttpError) {
                val message = if (error.errorCode > 0) {
                    if (!error.message.isNullOrBlank()) error.message else "编辑失败，请稍后再试"
                } else {
                    "编辑失败，请稍后再试"
                }
                if (message != null) {
                    toastShort(message)
                }
            }

            override fun onSuccess(response: SimpleResult<AddressResult?>) {
                // The returned AddressResult is ignored, and success alone ends the screen through
                // finishWithEditSync.
                contentView.finishWithEditSync()
            }
        })
    }
}
