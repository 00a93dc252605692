/*
 * Sends text, webpage or image shares through the WeChat open SDK, either to a chat session or to
 * the timeline. shareToScene maps scenes 1 and 2 to shareTo, which obtains an IWXAPI only if
 * WeChat is installed (and new enough for timeline) and then dispatches on shareType. Webpage and
 * image sends first load a bitmap through BitmapHelper.loadImage and send from its callback, so
 * sendReq can run after the call returns. The thumbnail is kept between sends and reused while it
 * is not recycled.
 */
package com.app.share.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.scaleBitmap
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * @description 分享发送类
 */
class WeChatSender(
    private val shareType: Int,
    private var url: String?,
    private val title: String?,
    private val description: String?,
    private var imageUrl: String?,
    private val imagePath: String?,
) {
    /**
     * Shared between sends: once set and not recycled, a later webpage share skips loading.
     */
    private var thumbnail: Bitmap? = null

    companion object {
        val context: Context
            get() = AppContext2.context
    }

    /**
     * 分享到指定场景（1：好友，2：朋友圈）
     */
    fun shareToScene(scene: Int) {
        // Other scene values are ignored without feedback.
        when (scene) {
            1 -> shareTo(false)
            2 -> shareTo(true)
            else -> {}
        }
    }

    /**
     * 设置图片
     */
    fun setThumbnail(bitmap: Bitmap?) {
        this.thumbnail = bitmap
    }

    /**
     * 根据场景分享（1：文本，2：网页，3：图片）
     */
    private fun shareTo(isTimeline: Boolean) {
        // A null api means a toast has already been shown, so nothing is sent.
        val api = api(isTimeline) ?: return
        val scene = sceneFlag(isTimeline)
        // 1 is text, 2 webpage and 3 image; any other shareType sends nothing.
        when (shareType) {
            1 -> sendText(api, scene)
            2 -> sendWebpage(api, scene)
            3 -> sendImage(api, scene)
        }
    }

    /**
     * 获取分享场景
     */
    private fun sceneFlag(isTimeline: Boolean): Int {
        return if (isTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
    }

    /**
     * 获取微信IWXAPI
     * @param isTimeline  是否分享到朋友圈
     */
    private fun api(isTimeline: Boolean): IWXAPI? {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true)
        val toast: String
        if (!api.isWXAppInstalled) {
            toast = "请先安装微信客户端"
        } else if (isTimeline && api.wxAppSupportAPI < 553779201) {
            // 微信版本低于朋友圈分享所需的版本
            toast = "您的微信版本过低，暂不支持分享到朋友圈"
        } else {
            return api
        }
        toastShort(toast)
        return null
    }

    /**
     * 获取唯一值
     */
    private fun makeTransactionId(type: String?): String {
        // Prefixes the type to the current millisecond time, e.g. "text" followed by its digits; a
        // null type yields the digits alone.
        return if (type == null) System.currentTimeMillis().toString()
        else type + System.currentTimeMillis().toString()
    }

    /**
     * 填充缩略图
     */
    private fun attachThumbnail(msg: WXMediaMessage) {
        val thumb = thumbnail
        if (thumb != null) {
            if (thumb.width > 100 || thumb.height > 100) {
                val resizeBitmap = thumb.scaleBitmap(100, 100, Color.parseColor("#F7F7F7"))
                msg.thumbData = BitmapHelper.compressPng(resizeBitmap, true)
            } else {
                msg.thumbData = BitmapHelper.compressPng(thumb, false)
            }
        }
    }

    /**
     * 发送文本
     */
    private fun sendText(api: IWXAPI, scene: Int) {
        val textObject = WXTextObject()
        // The description fills both the text object and the message; title is not used for text.
        textObject.text = description

        val msg = WXMediaMessage()
        msg.mediaObject = textObject
        msg.description = description

        val req = SendMessageToWX.Req()
        req.transaction = makeTransactionId("text")
        req.message = msg
        req.scene = scene

        api.sendReq(req)
    }

    /**
     * 发送网页
     */
    private fun sendWebpage(api: IWXAPI, scene: Int) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description

        // The load callback also receives the default bitmap when imageUrl is blank or loading
        // fails, so a thumbnail is set before sending.
        if (thumbnail == null || thumbnail!!.isRecycled) {
            BitmapHelper.loadImage(imageUrl) {
                setThumbnail(it)
                attachThumbnail(msg)
                sendMessage(api, msg, scene)
            }
        } else {
            attachThumbnail(msg)
            sendMessage(api, msg, scene)
        }
    }

    /**
     * 发送图片
     */
    private fun sendImage(api: IWXAPI, scene: Int) {
        // Without imagePath nothing is sent. The full image is decoded synchronously, downsampled
        // to the screen, while the thumbnail comes separately from imageUrl.
        val img = imagePath ?: return
        val bmp = BitmapHelper.decodeSampledBitmap(img)

        BitmapHelper.loadImage(imageUrl) {
            // Compressing with recycle false leaves the loaded bitmap intact; the bytes stay under
            // 32 KiB.
            val thumbData = BitmapHelper.compressJpeg(it, false)
            val imageObject = WXImageObject(bmp)
            val msg = WXMediaMessage()
            msg.mediaObject = imageObject
            msg.thumbData = thumbData

            val req = SendMessageToWX.Req()
            req.transaction = makeTransactionId("image")
            req.message = msg
            req.scene = scene

            api.sendReq(req)
        }
    }

    /**
     * 最终发送
     */
    private fun sendMessage(api: IWXAPI, msg: WXMediaMessage, scene: Int){
        val req = SendMessageToWX.Req()
        // Only the webpage path sends through here, hence the fixed prefix.
        req.transaction = makeTransactionId("webpage")
        req.message = msg
        req.scene = scene

        api.sendReq(req)
    }
}
