/*
 * Binds one OkHttp call to an HttpRequest. execute enqueues the call with this object as its
 * Callback. OkHttp later reports a failure or a response, which goes first to the optional
 * RequestCallback listener and then to the request, so set both before execute.
 */
package com.qihoo.frame.network.callback

import com.qihoo.frame.network.HttpError
import com.qihoo.frame.network.request.HttpRequest
import com.qihoo.frame.utils.log.Logger2
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class HttpTask : Callback {
    private var listener: RequestCallback? = null
    private var request: HttpRequest<*>? = null
    private var call: Call? = null

    fun setListener(listener: RequestCallback?) {
        this.listener = listener
    }

    fun setRequest(request: HttpRequest<*>?) {
        this.request = request
    }

    /**
     * Allows one enqueue per task: once a non-null call is stored, later calls return false, while
     * passing null stores nothing and returns false.
     */
    fun execute(call: Call?): Boolean {
        if (this.call != null) {
            return false
        }
        this.call = call
        this.call?.let {
            it.enqueue(this)
            return true
        }
        return false
    }

    override fun onFailure(call: Call, e: IOException) {
        listener?.onFailure(request, call, e)
        val canceled = call.isCanceled
        request?.let {
            Logger2.debug(
                "HttpTask", "onFailure request = [" + it.getUrl() +
                        "], error = " + e.toString() + ", message = " + e.message
            )
            // A canceled call maps to CANCEL and any other IOException to REQUEST_FAIL;
            // deliverError skips calls still canceled when it runs, so cancellations reach only
            // the listener.
            val error = if (canceled) HttpError.ErrorCode.CANCEL.code else HttpError.ErrorCode.REQUEST_FAIL.code
            request?.notifyError(call, HttpError(e, error))
        }
    }

    override fun onResponse(call: Call, response: Response) {
        Logger2.debug(
            "HttpTask", "onResponse request = [" + request?.getUrl() +
                    "], response = " + response.toString()
        )
        listener?.onResponse(request, call, response)
        // Parsing is skipped once the stored call is canceled, although the listener above has
        // already seen the response.
        if (this.call != null && !this.call?.isCanceled!!) {
            request?.handleResponse(call, response)
        }
    }
}
