/*
 * Sends the appointment-list request, posting to the book URL and delivering the parsed
 * AppointmentList or an error to the caller's callback.
 */
package com.qihoo.mall.appointment

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.mall.appointment.entity.AppointmentList
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest

class AppointmentModel(context: Context?) : ContextInitializer{

    private val context = context

    fun fetchAppointments(page:String,callback:ResponseCallback<AppointmentList>?){
        val builder = SimpleRequest.Builder(context, AppointmentList::class.java, null).setUrl(AppointmentUrls.INSTANCE.bookUrl)
        // The page number is sent as a request header; the callback may be null.
        builder.addHeader("page",page)
        builder.setCallback(callback)
        builder.buildPost()
    }
}
