/*
 * Sits between MyAppointmentActivity and AppointmentModel: requestPage asks the model for one page
 * and routes the outcome back to the activity, success to onAppointmentsLoaded and failure to
 * setLoadState(1).
 */
package com.qihoo.mall.appointment

import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.appointment.entity.AppointmentList
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult

class AppointmentPresenter(contentView: MyAppointmentActivity) : BasePresenter<MyAppointmentActivity, AppointmentModel>(contentView) {

    private var model:AppointmentModel? = null

    /**
     * Creates the model lazily on first use, passing the activity as its context; later calls
     * reuse the same instance.
     */
    fun obtainModel(): AppointmentModel? {
        if(model == null){
            model = AppointmentModel(contentView)
        }
        return model
    }

    override fun getModel(): AppointmentModel? {
        return obtainModel()
    }

    fun requestPage(page:String){
        obtainModel()?.fetchAppointments(page, object : ResponseCallback<AppointmentList> {
            override fun onError(error: HttpError) {
                contentView.setLoadState(1)
            }

            override fun onSuccess(response: SimpleResult<AppointmentList>) {
                // response.data may be null, which the activity handles as a failure.
                contentView.onAppointmentsLoaded(response.data)
            }
        })
    }
}
