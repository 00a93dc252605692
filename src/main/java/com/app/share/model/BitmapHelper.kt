/*
 * Turns images into bitmaps and byte arrays for sharing. It builds a fallback bitmap from the
 * launcher icon, decodes local files downsampled against the screen size, loads paths through
 * Glide, and encodes bitmaps as JPEG or PNG bytes. loadImage is the asynchronous entry point:
 * every outcome, including a blank path, a failure or a clear, reaches the same callback, with the
 * default bitmap standing in when no image arrives. compressJpeg shrinks its output below 32 KiB,
 * and the recycle flag lets a caller hand over the input bitmap.
 */
package com.app.share.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import com.app.share.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.frame.utils.util.scaleBitmap
import com.qihoo.frame.utils.util.ScreenUtils
import com.qihoo.frame.utils.util.ThreadUtils2 as ThreadUtils
import java.io.ByteArrayOutputStream

object BitmapHelper {
    /**
     * 创建默认的bitmap
     */
    fun createDefaultBitmap(): Bitmap {
        val context = AppContext2.context
        // Above Lollipop the drawable is drawn onto an ARGB_8888 canvas of its intrinsic size, so
        // any Drawable type yields a bitmap; older levels decode the resource file directly.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            val drawable = context.getDrawable(R.drawable.ic_launcher)!!
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bitmap
        } else {
            BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher)
        }
    }

    /**
     * 根据屏幕宽高，对本地图片进行缩放
     *
     * @param imagePath 待处理图片路径
     * @return 处理过的 Bitmap
     */
    fun decodeSampledBitmap(imagePath: String): Bitmap {
        val screenW = ScreenUtils.getScreenWidth()
        val screenH = ScreenUtils.getScreenHeight()

        val options = BitmapFactory.Options()
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, options)

        val imageWidth = options.outWidth
        val imageHeight = options.outHeight

        // Integer division gives whole ratios: a 4000x3000 image on a 1080x2340 screen gives
        // widthScale 3 and heightScale 1, so scale is 3. The larger ratio wins, ties go to width,
        // and ratios of 0 or 1 keep full size.
        val widthScale = imageWidth / screenW
        val heightScale = imageHeight / screenH

        var scale = 1
        if (heightScale > widthScale && heightScale > 1) {
            scale = heightScale
        } else if (widthScale >= heightScale && widthScale > 1) {
            scale = widthScale
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = scale
        return BitmapFactory.decodeFile(imagePath, options)
    }

    /**
     * 加载图片
     */
    fun loadImage(imagePath: String?, loaded: (Bitmap) -> Unit) {
        // A null or blank path answers synchronously with the default bitmap; otherwise the
        // callback runs later, after the Glide request.
        if (imagePath.isNullOrBlank()) {
            loaded(createDefaultBitmap())
            return
        }
        if (ThreadUtils.isOnUiThread()) {
            requestBitmap(imagePath, loaded)
        } else {
            ThreadUtils.runOnUiThread {
                requestBitmap(imagePath, loaded)
            }
        }
    }

    private fun requestBitmap(imagePath: String, loaded: (Bitmap) -> Unit) {
        Glide.with(AppContext2.context)
            .asBitmap()
            .load(imagePath)
            .signature(ObjectKey(System.currentTimeMillis()))
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    loaded(resource)
                }

                // Clearing the target also delivers the default bitmap, so the callback may run a
                // second time after a successful load.
                override fun onLoadCleared(placeholder: Drawable?) {
                    loaded(createDefaultBitmap())
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // 加载失败回调，使用默认图片
                    loaded(createDefaultBitmap())
                }
            })
    }

    /**
     * JPG压缩
     */
    fun compressJpeg(bmp: Bitmap, recycle: Boolean): ByteArray {
        // The first encode is at quality 100; the loop only runs when that result exceeds 32 *
        // 1024 bytes.
        val byteArrayOutputStream = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        var options = 100
        var bitmap: Bitmap? = null
        var data = byteArrayOutputStream.toByteArray()
        while (data.size > 32 * 1024) {
            // Resetting makes each pass replace the previous bytes instead of appending to them.
            byteArrayOutputStream.reset() //清空缓冲区
            options -= 5 //每次都减少5
            // Quality steps 100, 95, … 0; once it would drop below 0, the current image is halved
            // in both dimensions and quality restarts at 100, so size keeps falling.
            if (options < 0) {
                // 在上一次缩小的基础上再缩小一半
                val source = bitmap ?: bmp
                val scaled =
                    source.scaleBitmap(source.width / 2, source.height / 2, Color.parseColor("#F7F7F7"))
                // Only intermediate halved copies are recycled here; the caller's bmp is recycled
                // only when the recycle flag asks.
                if (bitmap != null) {
                    bitmap.recycle()
                }
                bitmap = scaled
                options = 100
            }
            // Encodes the latest halved copy if one exists, otherwise the original.
            bitmap?.compress(Bitmap.CompressFormat.JPEG, options, byteArrayOutputStream) ?: bmp.compress(Bitmap.CompressFormat.JPEG, options, byteArrayOutputStream) //按options%压缩，数据存放到byteArrayOutputStream中
            data = byteArrayOutputStream.toByteArray()
        }
        byteArrayOutputStream.close()
        if (bitmap != null) {
            bitmap.recycle()
        }
        if(recycle) bmp.recycle()
        return data
    }

    /**
     * PNG压缩
     */
    fun compressPng(bmp: Bitmap, recycle: Boolean): ByteArray {
        // PNG is lossless, so the quality value has no effect and the output size is not capped,
        // unlike compressJpeg.
        val byteArrayOutputStream = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val data = byteArrayOutputStream.toByteArray()
        byteArrayOutputStream.close()
        if(recycle) bmp.recycle()
        return data
    }
}
