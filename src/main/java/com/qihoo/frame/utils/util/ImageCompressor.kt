/*
 * Shrinks an image file by decoding it at a reduced sample size bounded by maxWidth and maxHeight,
 * then writes the result to another path. compressImage runs decodeSampledBitmap then saveBitmap,
 * and writes nothing when decoding yields null.
 */
package com.qihoo.frame.utils.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.FileOutputStream
import kotlin.math.roundToInt

object ImageCompressor {
    private var TAG = "ImageCompressUtil"
    private var maxWidth = 480
    private var maxHeight = 800

    private fun decodeSampledBitmap(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        var scaledBitmap: Bitmap? = null
        try {
            val options = BitmapFactory.Options()
            // With inJustDecodeBounds set, this first decode only fills outWidth and outHeight.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            val (originalImageWidth, originalImageHeight) = Pair(options.outWidth, options.outHeight)

            var ratioSample = 1
            if (originalImageWidth > reqWidth || originalImageHeight > reqHeight) {
                // Integer division happens before rounding: for 2000x3000 the samples are 2000/480
                // = 4 and 3000/800 = 3, and the smaller, 3, is kept.
                val widthSample: Int = (originalImageWidth / reqWidth).toDouble().roundToInt()
                val heightSample: Int = (originalImageHeight / reqHeight).toDouble().roundToInt()
                ratioSample = if (widthSample < heightSample) widthSample else heightSample
            }
            // When only one side exceeds its bound the other ratio can be 0, e.g. 600x400 gives
            // min(1, 0) = 0; the decoder treats values below 1 as 1.
            options.inSampleSize = ratioSample
            options.inJustDecodeBounds = false
            scaledBitmap = BitmapFactory.decodeFile(path, options)
            scaledBitmap?.let {
                Log.i(TAG, "after scale, width:" + it.width + ", height:" + it.height)
            }
        } catch (ex: OutOfMemoryError) {
            ex.printStackTrace()
            // An out-of-memory error during decoding yields null instead of crashing.
            scaledBitmap = null
        }
        return scaledBitmap
    }

    private fun saveBitmap(bitmap: Bitmap?, path: String, ext: String?): Boolean {
        if (bitmap == null) {
            return false
        }
        var out: FileOutputStream? = null
        var ret: Boolean = true
        try {
            out = FileOutputStream(path)
            var fmt: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
            var quality = 80
            // The format follows the source file's extension: png in any case is saved at quality
            // 100, anything else as JPEG at 80.
            if (ext!=null && ext.equals("png", ignoreCase = true)) {
                fmt = Bitmap.CompressFormat.PNG
                quality = 100
            }
            bitmap.compress(fmt, quality, out)
            // The bitmap is recycled on success and on failure, so callers cannot draw it after
            // this call.
            bitmap.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
            ret = false
            bitmap.recycle()
        } finally {
            out?.close()
        }
        return ret
    }

    fun compressImage(fileName: String, destFileName: String) {
        val scaledBitmap = decodeSampledBitmap(fileName, maxWidth, maxHeight)
        scaledBitmap?.let {
            saveBitmap(it, destFileName, fileName.getFileExtension())
        }
    }

}
