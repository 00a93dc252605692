/*
 * Sends address-book requests for the mall: adding, deleting, editing and listing saved addresses,
 * and changing the address on an order. Each method builds a SimpleRequest from the stored
 * context, points it at an AddressUrls entry, passes the fields through addHeader and fires it
 * with buildPost. Results come back only through the ResponseCallback the caller supplies. Methods
 * keep no state between calls, so they can be called in any order.
 */
package com.qihoo.mall.address

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.address.entity.AddressResult
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.data.address.AddressItem

class AddressApi(private val context: Context): ContextInitializer {

    /**
     * Maps every AddressItem field to a named header. Region fields are sent as their toString
     * values, not as display names.
     */
    fun addAddress(addressItem: AddressItem, callback: ResponseCallback<Any?>) {
        SimpleRequest.Builder<Any>(context).apply {
                setUrl(AddressUrls.doAddAddrUrl)
                setLoadingEnabled(true)
                addHeader("realname", addressItem.userName)
                addHeader("address", addressItem.address)
                addHeader("detail", addressItem.detail)
                addHeader("province", addressItem.province.toString())
                addHeader("city", addressItem.city.toString())
                addHeader("county", addressItem.county.toString())
                addHeader("mobile", addressItem.mobile)
                // The boolean is sent as "1" or "0", never as "true" or "false".
                addHeader("default", if (addressItem.default) "1" else "0")
                // A non-negative defaultCache is sent as its digits, so 2 becomes "2". Any value
                // of -1 or below becomes an empty string.
                addHeader("default_address_index", if(addressItem.defaultCache > -1) addressItem.defaultCache.toString() else "")
                setCallback(callback)
            }.buildPost()
    }

    fun deleteAddress(addressId: String, callback: ResponseCallback<Any?>) {
        SimpleRequest.Builder<Any>(context).apply {
            setUrl(AddressUrls.doDelAddrUrl)
            setLoadingEnabled(true)
            addHeader("addr_id", addressId)
            setCallback(callback)
        }.buildPost()
    }

    /**
     * Sends the same headers as addAddress, plus addr_id to name the record being edited.
     */
    fun updateAddress(addressId: String, addressItem: AddressItem, callback: ResponseCallback<Any?>) {
        SimpleRequest.Builder<Any>(context).apply {
            setUrl(AddressUrls.doEditAddrUrl)
            setLoadingEnabled(true)
            addHeader("addr_id", addressId)
            addHeader("realname", addressItem.userName)
            addHeader("address", addressItem.address)
            addHeader("detail", addressItem.detail)
            addHeader("province", addressItem.province.toString())
            addHeader("city", addressItem.city.toString())
            addHeader("county", addressItem.county.toString())
            addHeader("mobile", addressItem.mobile)
            addHeader("default", if (addressItem.default) "1" else "0")
            addHeader("default_address_index", if(addressItem.defaultCache > -1) addressItem.defaultCache.toString() else "")
            setCallback(callback)
        }.buildPost()
    }

    /**
     * The caller decides whether a loading indicator is shown, for example to skip it on a silent
     * refresh.
     */
    fun fetchAddressList(isLoading: Boolean, callback: ResponseCallback<AddressResult?>) {
        SimpleRequest.Builder<AddressResult>(context, AddressResult::class.java).apply {
            setUrl(AddressUrls.addressUrl)
            setLoadingEnabled(isLoading)
            setCallback(callback)
        }.buildPost()
    }

    /**
     * Region headers here carry provinceName, cityName and countyName instead of codes. No loading
     * setting is made, so the builder's default applies.
     */
    fun updateOrderAddress(orderId: String, addressItem: AddressItem, callback: ResponseCallback<AddressResult?>) {
        SimpleRequest.Builder<AddressResult>(context).apply {
            setUrl(AddressUrls.updateOrderAddrUrl)
            addHeader("id", orderId)
            addHeader("realname", addressItem.userName)
            addHeader("address", addressItem.address)
            addHeader("detail", addressItem.detail)
            addHeader("province", addressItem.provinceName)
            addHeader("city", addressItem.cityName)
            addHeader("county", addressItem.countyName)
            addHeader("mobile", addressItem.mobile)
            setCallback(callback)
        }.buildPost()
    }
}
