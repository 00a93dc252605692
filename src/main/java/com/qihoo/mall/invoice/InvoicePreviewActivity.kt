/*
 * Shows an invoice PDF, downloading it first if no local copy exists, and offers to save it.
 * onPageReady reads the invoice url from the intent, prepareFile picks a file path, and
 * loadDocument either renders that file or starts a FileDownloader whose callbacks render it or
 * show a network error. After a successful download PdfStorage records the path for the url, so a
 * later visit finds the file already present. Several gestures and the forward action all open the
 * same save dialog.
 */
package com.qihoo.mall.invoice

import android.content.DialogInterface
import android.view.MotionEvent
import com.github.barteksc.pdfviewer.listener.c
import com.github.barteksc.pdfviewer.listener.e
import com.github.barteksc.pdfviewer.listener.j
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ThreadUtils2 as ThreadUtils
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.network.normal.FileDownloader
import com.qihoo.mall.common.storage.CacheDirectories
import com.qihoo.mall.common.storage.PdfStorage
import com.qihoo.mall.common.ui.dialog.CommonDialog
import kotlinx.android.synthetic.main.invoice_preview_activity.*
import java.io.File

/**
 * @Desc: PDF预览
 *
 */
class InvoicePreviewActivity : CommonActivity(), c, e, j, FileDownloader.DownloadListener {

    private lateinit var url: String

    private lateinit var path: String

    private var downloader: FileDownloader? = null

    /**
     * Only checks that a file exists at path, so path must already have been set by prepareFile.
     */
    private fun isFileCached(): Boolean {
        return File(path).exists()
    }

    private fun createDownloader(): FileDownloader {
        val downloader = FileDownloader(url, path)
        downloader.setDownloadListener(this)
        return downloader
    }

    private fun showSaveDialog() {
        CommonDialog.CommonDialogBuilder(this)
                .setTitle("保存到本地")
                .setMessage("是否将文件保存到本地？")
                .setPositiveButton("保存") { di, i ->
                    toastShort("保存成功，请到${path}查看！")
                }.setNegativeButton("取消", EmptyClickListener).show()
    }

    private fun renderPdf() {
        // The casts choose which overload of a receives this activity, since it implements c, j
        // and e.
        pdfViewer.fromFile(File(path))
                .a(true)
                .b(true)
                .a(0)
                .a(this as c)
                .a(this as j)
                .a(this as e)
                .c(true)
                .a()
    }

    private fun refreshActionBar() {
        finishLoadingData()
        url = intent.getStringExtra("invoice_url") ?: ""
        setActionBarTitle("发票")
        setActionBarIconRes(R.drawable.action_bar_back)
        setActionBarTextColor(R.drawable.share_reward_more)
    }

    private fun prepareFile() {
        // With no stored path for this url, a new cache file named invoice_ plus the current
        // milliseconds is used, so a url not yet downloaded gets a fresh file.
        path = PdfStorage.getPdfPath(url)
        if (path.isEmpty()) {
            path = File(CacheDirectories.getPdfDir(), "invoice_" + System.currentTimeMillis() + ".pdf").path
        }
        loadDocument()

    }

    private fun loadDocument() {
        if (isFileCached()) {
            renderPdf()
        } else {
            // The downloader is kept in the field so unregisterBus can cancel it.
            startLoadingData()
            downloader = createDownloader().also { it?.start() }
        }
    }

    /**
     * The path is stored before rendering so the url maps to the finished file. Rendering and
     * hiding the loading state are posted to the UI thread because they touch views.
     */
    override fun onSuccess() {
        PdfStorage.savePdfPath(url, path)
        ThreadUtils.runOnUiThread {
            renderPdf()
            finishLoadingData()
        }
    }

    override fun onError() {
        ThreadUtils.runOnUiThread {
            showNetworkError()
        }
    }

    override fun onProgress(progress: Int, bytes: Long) {
    }

    override fun a(event: MotionEvent?) {
        showSaveDialog()
    }

    override fun a(throwable: Throwable?) {
        toastShort("预览失败")
    }

    private val presenter = InvoicePreviewPresenter(this)

    override fun createPresenter() = presenter

    override fun getLayoutResId() = R.layout.invoice_preview_activity

    override fun initialize() {
        loadDocument()
    }

    override fun b(event: MotionEvent?): Boolean {
        showSaveDialog()
        return true
    }

    override fun unregisterBus() {
        downloader?.cancelAndDetach()
    }

    override fun onPageReady() {
        super.onPageReady()
        finishLoadingData()
        refreshActionBar()
        prepareFile()
    }

    override fun onForward() {
        super.onForward()
        showSaveDialog()
    }

    /**
     * A stateless no-op reused as the cancel button's handler.
     */
    private object EmptyClickListener : DialogInterface.OnClickListener {

        override fun onClick(di: DialogInterface?, i: Int) {

        }
    }
}
