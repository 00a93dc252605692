/*
 * Shows an update prompt for an UpdateAppBean read from the arguments, switching between a prompt
 * panel and a download-progress panel. After the view exists, bindViews then bindData read the
 * bean and dialog type and wire the buttons. The update button checks storage write permission,
 * then either installs an APK already on disk or asks the UpdateAppManager callback to bind the
 * download service. The service reports back through downloadListener, which updates progress,
 * swaps panels and installs or dismisses. The showing flag and dialogType sit in the companion
 * object, so every instance shares them and they can be read without one.
 */
package com.qihoo.mall.update

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.qihoo.frame.utils.util.setSingleClickListener
import com.qihoo.mall.update.util.UpdateFileHelper
import com.qihoo.mall.update.view.NumberProgressBar
import java.io.File

class UpdateDialogFragment : DialogFragment(), View.OnClickListener {

    private var updateAppBean: UpdateAppBean? = null
    /**
     * Only used to bind the download service. If it is null, tapping update without a valid APK
     * starts no download, though type 1 still swaps panels.
     */
    private var callback: UpdateAppManager? = null

    private var layoutUpdate: View? = null
    private var tvTitle: TextView? = null
    private var tvMessage: TextView? = null
    private var tvCancel: TextView? = null
    private var tvUpdate: TextView? = null
    private var tvDismiss: TextView? = null
    private var lineDivider: View? = null

    private var layoutDownload: View? = null
    private var tvDownload: TextView? = null
    private var progressBar: NumberProgressBar? = null
    /**
     * Captured in onCreate; canInstall uses it, together with context, to decide whether the
     * fragment can still launch an install.
     */
    private var activity: Activity? = null

    /**
     * Handed out by getDownloadListener. Most callbacks check isRemoving so they leave a dialog
     * that is being removed alone.
     */
    private val downloadListener = object : DownloadService.UpdateListener {
        override fun onFail(error: String) {
            if (!isRemoving) dismissAllowingStateLoss()
        }

        override fun onStart() {
            // Only type 0 swaps panels here: type 1 swaps in showDownloadPanel, and type 2 already
            // starts on the download panel.
            if (!isRemoving && dialogType == 0) {
                layoutUpdate?.visibility = View.GONE
                layoutDownload?.visibility = View.VISIBLE
            }
        }

        override fun onProgress(progress: Int, total: Long) {
            if (!isRemoving) {
                // Progress is treated as a percentage because max is fixed at 100; 45 shows 45 of
                // 100. total is not used.
                progressBar?.progress = progress
                progressBar?.max = 100
            }
        }

        override fun onComplete(file: File): Boolean {
            // Panels are reset before the isRemoving check, so this runs even while removing.
            layoutUpdate?.visibility = View.VISIBLE
            layoutDownload?.visibility = View.GONE
            if (!isRemoving) {
                // Status "2" keeps the dialog open with an install button bound to the downloaded
                // file; any other status closes it. The method returns true in every case.
                if (updateAppBean?.status == "2") {
                    setupInstallButton(file)
                } else {
                    dismissAllowingStateLoss()
                }
            }
            return true
        }

        override fun canInstall(file: File): Boolean {
            // Status "1" closes the dialog first. The install starts only while activity and
            // context are both present; otherwise this returns false.
            if (updateAppBean!!.status == "1") dismiss()
            if (activity != null && context != null) {
                UpdateFileHelper.startInstall(context!!, file)
                return true
            }
            return false
        }

        override fun onSize(total: Long) {

        }
    }

    private fun bindViews(root: View) {
        layoutUpdate = root.findViewById(R.id.layoutUpdate)
        tvTitle = root.findViewById(R.id.tvTitle)
        tvMessage = root.findViewById(R.id.tvMessage)
        tvCancel = root.findViewById(R.id.tvCancel)
        tvUpdate = root.findViewById(R.id.tvUpdate)
        lineDivider = root.findViewById(R.id.lineDivider)
        layoutDownload = root.findViewById(R.id.layoutDownload)
        tvDownload = root.findViewById(R.id.tvDownload)
        tvDismiss = root.findViewById(R.id.tvDismiss)
        progressBar = root.findViewById(R.id.progressBar)
    }

    /**
     * Replaces tvUpdate's handler, so later taps install this file directly instead of rerunning
     * the permission check. Taps within 800 ms of the last one are ignored.
     */
    private fun setupInstallButton(file: File) {
        tvUpdate?.text = "立即安装"
        tvUpdate?.visibility = View.VISIBLE
        tvUpdate?.let { it.setOnClickListener(InstallClickListener(it, 800L, this, file)) }
    }

    private fun bindData() {
        // The non-null cast needs the bean under this key, or it throws. A missing type defaults
        // to 0.
        updateAppBean = arguments?.getSerializable("update_dialog_values") as UpdateAppBean
        dialogType = arguments?.getInt("update_dialog_type") ?: 0

        updateAppBean?.let { bean ->
            val versionName = bean.versionName ?: ""
            val newVersion = "发现新版本$versionName"
            val newDownload = "下载中$versionName"
            val message = updateAppBean?.msg
            tvTitle?.text = newVersion
            tvMessage?.text = message
            tvDownload?.text = newDownload

            // Types 0 and 1 open on the prompt with the update label, 2 opens on the download
            // panel, and 3 on the prompt with the install label. Other values keep the layout's
            // own visibility.
            when (dialogType) {
                0, 1 -> {
                    layoutUpdate?.visibility = View.VISIBLE
                    layoutDownload?.visibility = View.GONE
                    tvUpdate?.text = "立即更新"
                }
                2 -> {
                    layoutUpdate?.visibility = View.GONE
                    layoutDownload?.visibility = View.VISIBLE
                }
                3 -> {
                    layoutUpdate?.visibility = View.VISIBLE
                    layoutDownload?.visibility = View.GONE
                    tvUpdate?.text = "立即安装"
                }
            }

            // Status "2" hides the cancel button and its divider. The back key for this status is
            // handled in onStart.
            if (updateAppBean!!.status == "2") {
                tvCancel!!.visibility = View.GONE
                lineDivider!!.visibility = View.GONE
            } else {
                tvCancel!!.visibility = View.VISIBLE
                lineDivider!!.visibility = View.VISIBLE
            }

            // Buttons are wired only when a bean was found.
            setClickListeners()
        }
    }

    private fun setClickListeners() {
        tvCancel?.setSingleClickListener(this)
        tvUpdate?.setSingleClickListener(this)
        tvDismiss?.setSingleClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvCancel -> {
                showing = false
                dismiss()
            }

            R.id.tvUpdate -> {
                // If permission is missing and a rationale should be shown, only a toast appears.
                // Otherwise it is requested with code 1, and the answer comes to
                // onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(getActivity(), "请授权访问存储空间权限，否则App无法更新", Toast.LENGTH_LONG).show()
                    } else {
                        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                    }
                } else {
                    startUpdate()
                }
            }

            R.id.tvDismiss -> {
                showing = false
                dismiss()
            }

        }
    }

    private fun startUpdate() {
        // When UpdateFileHelper accepts the stored APK, it is installed at once with no download.
        // Status "1" then closes the dialog; other statuses keep it open with the install button.
        if (UpdateFileHelper.isApkValid(updateAppBean!!)) {
            UpdateFileHelper.startInstall(context!!, UpdateFileHelper.getApkFile(updateAppBean!!))
            if (updateAppBean!!.status == "1") dismiss() else setupInstallButton(UpdateFileHelper.getApkFile(updateAppBean!!))
        } else {
            showDownloadPanel()
        }
    }

    private fun showDownloadPanel() {
        callback?.bindService()
        if (dialogType == 1) {
            layoutUpdate?.visibility = View.GONE
            layoutDownload?.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cleared again in onDestroyView and by the cancel and dismiss buttons; isShowing reports
        // it.
        showing = true
        setStyle(STYLE_NO_TITLE, R.style.UpdateAppDialog)
        activity = getActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.update_dialog_fragment, container)
    }

    override fun onDestroyView() {
        showing = false
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // An empty grantResults counts as a denial, so the user gets the toast and the dialog
            // closes.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) startUpdate()
            else {
                Toast.makeText(activity, "请授权访问存储空间权限，否则App无法更新", Toast.LENGTH_LONG).show()
                dismiss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Touching outside does not close the dialog.
        dialog?.setCanceledOnTouchOutside(false)
        // With status "2" the back key sends the app to the home screen instead of closing the dialog
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK && updateAppBean != null && updateAppBean!!.status == "2") {
                startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
                true
            } else
                false
        }
        // The dialog is sized to 80% of the screen width: 1080 px gives 864 px. If metrics are
        // missing, width stays 0 and the layout size is left unchanged.
        var width = 0
        context?.resources?.displayMetrics?.let {
            width = it.widthPixels
        }
        var window = dialog?.window
        window?.setGravity(Gravity.CENTER)
        if (width > 0 && window != null) {
            window.setLayout((width * 0.80).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        bindViews(root)
        bindData()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Added through a plain commit, which throws if called after the host has saved its state.
        val mTransaction = manager.beginTransaction()
        mTransaction.add(this, tag)
        mTransaction.commit()
    }

    fun getDownloadListener(): DownloadService.UpdateListener = downloadListener
    /**
     * Returns this so it can be chained after newInstance.
     */
    fun setCallback(callback: UpdateAppManager?) = apply { this.callback = callback }

    companion object {
        private var showing = false
        /**
         * Written by bindData and read by the listener and getDialogType, so the most recently
         * bound dialog's type applies to all instances.
         */
        private var dialogType = 0
        /**
         * A null bundle leaves arguments unset, and bindData's cast will then throw.
         */
        fun newInstance(bundle: Bundle?) = UpdateDialogFragment().apply {
            if (bundle != null) {
                this.arguments = bundle
            }
        }

        val isShowing: Boolean get() = showing
        fun getDialogType() = dialogType
    }
}
