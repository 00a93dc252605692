/*
 * Downloads a URL with GET and streams the response body into destDir/destFileName, reporting
 * progress and the finished file to a DownloadListener. Builder.execute builds the request and
 * adds CommonParams plus the d and r values unless skipDefaultParams was called. It shows a
 * LoadingDialog when a context is given and loading is enabled, then hands the request to
 * HttpManager. handleResponse first dismisses the dialog, then copies the body in 8192-byte
 * chunks, posting a DownloadProgressTask to the main thread after each chunk; every task shares
 * one counter array. The request registers itself as its own HttpCallback, so onSuccess and
 * onError pass the file or the error text on to the listener.
 */
package com.qihoo.mall.common.network.simple

import android.content.Context
import com.qihoo.frame.network.HttpCallback
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.network.HttpManager
import com.qihoo.frame.network.ThreadUtils2
import com.qihoo.frame.network.request.HttpRequest
import com.qihoo.mall.common.ui.dialog2.LoadingDialog
import okhttp3.Call
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Random

/**
 * listener is internal so DownloadProgressTask can reach it; when it is null, progress, success
 * and failure are all dropped without error.
 */
class DownloadRequest private constructor(
    private val destDir: String,
    private val destFileName: String,
    url: String,
    internal var listener: DownloadListener?
) : HttpRequest<File?>(HttpRequest.HttpMethod.GET, url, null), HttpCallback<File?> {
    private var loadingEnabled = false
    /**
     * Set by Builder.execute; a null context means no dialog is shown or dismissed.
     */
    private var context: Context? = null
    /**
     * Shows the loading dialog on the main thread, only when both a context and loadingEnabled are
     * set; Builder.execute calls it just before HttpManager.execute.
     */
    private fun buildFormBody() {
        if (context == null) {
            return
        }
        if (!loadingEnabled) {
            return
        }
        ThreadUtils2.runOnMainThread(Runnable { LoadingDialog.showFor(context!!) })
    }

    /**
     * Dismisses the dialog on the main thread whenever a context is set, without checking
     * loadingEnabled; handleResponse calls it first, so it runs before any early return.
     */
    private fun buildMultipartBody() {
        if (context == null) {
            return
        }
        ThreadUtils2.runOnMainThread(Runnable { LoadingDialog.dismissFor(context!!) })
    }

    override fun onError(error: HttpError) {
        if (listener != null) {
            // A missing extra is reported as an empty string.
            listener!!.onFailure(error.extra ?: "")
        }
    }

    override fun onSuccess(t: File?) {
        // A null file leads to no listener call.
        if (t == null) {
            return
        }
        if (listener != null) {
            listener!!.onFileReady(t)
        }
    }

    public override fun handleResponse(call: Call?, response: Response) {
        buildMultipartBody()
        // Without a registered callback nothing is read or delivered; init normally registers this
        // object.
        if (getCallback() == null) return
        if (response == null) {
            deliverError(call, HttpError(HttpError.ErrorCode.INVALID_VALUE.code))
            return
        }
        val body = response.body()
        if (body == null) {
            deliverError(
                call, HttpError(
                    resolveCode(
                        response, HttpError.ErrorCode.PARSE_FAIL.code
                    )
                )
            )
            return
        }
        val CBUF_SIZE = 8192
        val buffer = ByteArray(CBUF_SIZE)
        var inputStream: InputStream? = null
        var fos: FileOutputStream? = null
        try {
            inputStream = body.byteStream()
            if (inputStream == null) {
                deliverError(
                    call, HttpError(
                        resolveCode(
                            response, HttpError.ErrorCode.PARSE_FAIL.code
                        )
                    )
                )
                return
            }

            // OkHttp returns -1 when the length is unknown; the progress task then reports 0
            // percent.
            val contentLength = body.contentLength()
            // A one-element array gives each DownloadProgressTask the same counter, which it reads
            // only when it runs on the main thread, so a late task may report bytes from later
            // chunks.
            val downloaded = longArrayOf(0)
            val dir = File(destDir)
            if (!dir.exists()) {
                // The result of mkdirs is not checked; if the directory still can't be used,
                // FileOutputStream throws and the catch reports an error.
                dir.mkdirs()
            }
            val destFile = File(dir, destFileName)
            // An existing file with this name is overwritten from the start.
            fos = FileOutputStream(destFile)
            var len = inputStream.read(buffer)
            while (len > 0) {
                fos.write(buffer, 0, len)
                downloaded[0] += len.toLong()
                // One task is posted per chunk: a 20000-byte body read in full 8192-byte buffers
                // gives 40, 81 and 100 percent, if each task runs before the next read.
                ThreadUtils2.runOnMainThread(
                    DownloadProgressTask(
                        downloaded, contentLength, this, response, call!!
                    )
                )
                len = inputStream.read(buffer)
            }
            // Data is flushed before deliverResult, but fos is closed only later, in finally.
            fos.flush()
            deliverResult(call, destFile)
        } catch (e: Exception) {
            // A failure while reading or writing is printed and reported through deliverError.
            e.printStackTrace()
            deliverError(
                call, HttpError(
                    resolveCode(
                        response, HttpError.ErrorCode.PARSE_FAIL.code
                    )
                )
            )
        } finally {
            // The body and input stream are closed in one try and the file stream in another, so
            // an IOException from the first still lets fos close; close failures are ignored.
            try {
                if (response.body() != null) {
                    response.body()!!.close()
                }
                if (inputStream != null) {
                    inputStream.close()
                }
            } catch (ignored: IOException) {
            }
            try {
                if (fos != null) {
                    fos.close()
                }
            } catch (ignored: IOException) {
            }
        }
    }

    class Builder(
        private val context: Context?,
        private val destFileDir: String,
        private val destFileName: String
    ) {
        private lateinit var url: String
        private var listener: DownloadListener? = null
        private var loadingEnabled = false

        /**
         * Holds CommonParams' values, which execute adds to the request with addParams.
         */
        private val headers = HashMap<String, String>()
        private var useDefaultParams = true

        /**
         * When CommonParams.refresh() returns null, only d and r are added.
         */
        private fun applyCommonParams(request: DownloadRequest) {
            CommonParams.refresh()?.let { params ->
                request.addHeader(HttpManager.cookieHeader, params.toQueryString())
                headers.putAll(params.getParams())
            }

            // timestamp and random value keep the download from being served from a cache
            request.addParam("d", "" + System.currentTimeMillis())
            // nextInt(Int.MAX_VALUE) yields 0 up to Int.MAX_VALUE - 1.
            request.addParam("r", "" + Random().nextInt(Int.MAX_VALUE))
        }

        /**
         * Makes execute skip the cookie header, the common params, and d and r.
         */
        fun skipDefaultParams(): Builder {
            this.useDefaultParams = false
            return this
        }

        fun setListener(listener: DownloadListener?): Builder {
            this.listener = listener
            return this
        }

        fun setUrl(url: String): Builder {
            this.url = url
            return this
        }

        fun setLoadingEnabled(loadingEnabled: Boolean): Builder {
            this.loadingEnabled = loadingEnabled
            return this
        }

        /**
         * context and loadingEnabled are set before buildFormBody, which reads them; url must have
         * been set, or reading the lateinit url throws. headers is kept across calls, so a second
         * execute resends earlier values.
         */
        fun execute() {
            val request = DownloadRequest(destFileDir, destFileName, url, listener)

            if (useDefaultParams) {
                applyCommonParams(request)
                request.addParams(headers)
            }

            request.context = context
            request.loadingEnabled = loadingEnabled
            request.buildFormBody()
            HttpManager.execute(request)
        }

        companion object {
            fun create(context: Context?, destFileDir: String, destFileName: String): Builder {
                return Builder(context, destFileDir, destFileName)
            }
        }
    }

    /**
     * Registers this object as the request's callback; handleResponse returns at once when
     * getCallback() is null.
     */
    init {
        setCallback(this)
    }
}
