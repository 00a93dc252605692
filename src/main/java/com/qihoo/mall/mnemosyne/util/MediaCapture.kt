/*
 * setCaptureStrategy has to run before dispatchTakePicture. Without a strategy, or with no app to
 * handle the capture intent, dispatchTakePicture returns without starting anything and leaves the
 * earlier uri and path in place. Otherwise it records the new file's uri and path, which
 * captureUri and capturePath return afterwards.
 */
package com.qihoo.mall.mnemosyne.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.qihoo.mall.mnemosyne.entity.CaptureStrategy
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Takes a photo with the device's camera app into a new file of the capture strategy's folder,
 * shared with the camera through the strategy's FileProvider.
 */
class MediaCapture(private val activity: Activity) {
    private var strategy: CaptureStrategy? = null
    private var uri: Uri? = null
    private var path: String? = null

    fun setCaptureStrategy(strategy: CaptureStrategy) {
        this.strategy = strategy
    }

    fun dispatchTakePicture(activity: Activity, requestCode: Int) {
        val strategy = strategy ?: return
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(activity.packageManager) == null) {
            return
        }
        var dir = if (strategy.isPublic) Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        else activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: activity.filesDir
        strategy.directory?.let { dir = File(dir, it) }
        dir.mkdirs()
        // File names follow JPEG_yyyyMMdd_HHmmss.jpg with one-second resolution, so two captures
        // in the same second get the same name.
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val file = File(dir, "JPEG_$stamp.jpg")
        path = file.absolutePath
        uri = FileProvider.getUriForFile(this.activity, strategy.authority, file)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        // These grants let the camera app write the photo through the FileProvider uri and read
        // it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivityForResult(intent, requestCode)
    }

    fun captureUri() = uri

    fun capturePath() = path
}
