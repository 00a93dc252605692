/*
 * Base class for content sent to WeChat: subclasses supply a type tag and fill a WXMediaMessage,
 * while share() handles the target choice, the client checks and the send. shareToWeChat checks
 * the client first and then hands an empty message to fillMessage, which must call back
 * onMediaReady. Only in that callback is the media object attached and the request sent, so a
 * subclass that never calls back sends nothing. compressJpeg and compressPng turn bitmaps into the
 * byte arrays used for thumbnails.
 */
package com.app.share.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcelable
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.scaleBitmap
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

abstract class ShareModel : Parcelable {

    abstract fun getType(): String

    // 1: WeChat session, 2: WeChat timeline
    fun share(target: Int) {
        // Any target other than 1 or 2 is ignored without feedback.
        when (target) {
            1 -> shareToWeChat(false)
            2 -> shareToWeChat(true)
        }
    }

    abstract fun fillMessage(
        sendMsg: WXMediaMessage,
        isTimeline: Boolean,
        callback: ShareCallback
    )

    private fun shareToWeChat(isTimeline: Boolean) {
        val api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", true)

        if (!api.isWXAppInstalled) {
            toastShort("请先安装微信客户端")
            return
        }
        if (isTimeline) {
            // Timeline sharing needs the client's reported API level to reach this constant; below
            // it, a toast is shown and nothing is sent.
            if (api.wxAppSupportAPI < 0x21020001) {
                toastShort("您的微信版本过低，暂不支持分享到朋友圈")
                return
            }
        }

        val message = WXMediaMessage()
        fillMessage(message, isTimeline, object : ShareCallback {
            override fun onMediaReady(mediaObject: WXMediaMessage.IMediaObject?) {
                if (mediaObject == null) {
                    toastShort("分享内容有误")
                    return
                }
                message.mediaObject = mediaObject
                val req = SendMessageToWX.Req()
                // The transaction joins the type tag with the current millisecond clock, so two
                // sends from the same model type differ only by time.
                req.transaction = getType() + System.currentTimeMillis()
                req.message = message
                req.scene = if (isTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
                api.sendReq(req)
            }
        })
    }


    /**
     * PNG is lossless, so the quality of 100 has no effect. The bitmap is recycled only after its
     * bytes have been copied out.
     */
    fun compressPng(bmp: Bitmap, recycle: Boolean): ByteArray {
        return ByteArrayOutputStream().use { output ->
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
            val result = output.toByteArray()
            if (recycle) {
                bmp.recycle()
            }
            return result
        }
    }

    fun compressJpeg(src: Bitmap, recycle: Boolean): ByteArray {
        return ByteArrayOutputStream().use { output ->
            var quality = 100
            src.compress(Bitmap.CompressFormat.JPEG, quality, output)
            var result = output.toByteArray()
            var bitmap: Bitmap? = null
            // Re-encodes until the JPEG fits in 32768 bytes. Quality drops by 5 from 100 down to
            // 0, and the next step below 0 halves the width and height (filling with the given
            // color) and resets quality to 100. For example, a large photo is tried at 21
            // qualities, then as a half-size copy, then as a quarter-size copy, and so on.
            while (result.size > (32 * 1024)) {
                output.reset()
                quality -= 5
                if (quality < 0) {
                    // Halve the latest scaled copy so every round gets smaller
                    val scaleSource = bitmap ?: src
                    val scaled = scaleSource.scaleBitmap(scaleSource.width / 2, scaleSource.height / 2,
                        Color.parseColor("#F7F7F7")
                    )
                    if (bitmap != null) {
                        bitmap.recycle()
                    }
                    quality = 100
                    bitmap = scaled
                }
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)
                } else {
                    src.compress(Bitmap.CompressFormat.JPEG, quality, output)
                }
                result = output.toByteArray()
            }
            // The scaled copy is owned here and is always freed; src is freed only when the caller
            // asks for it.
            bitmap?.recycle()
            if (recycle) {
                src.recycle()
            }
            return result
        }
    }

    interface ShareCallback {
        fun onMediaReady(mediaObject: WXMediaMessage.IMediaObject?)
    }

    companion object ShareModelHelper {
        fun getContext(): Context {
            return AppContext2.context
        }
    }
}
