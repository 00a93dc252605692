/*
 * Describes a shared web link and fills a WXMediaMessage with its URL, title, description and
 * thumbnail. fillMessage sets the text fields at once, then makes sure a usable thumbnail is held,
 * loading it from imageUrl through Glide or falling back to the launcher icon, and only then
 * renders. Rendering encodes the thumbnail as PNG into thumbData, shrinking it to 100x100 when
 * larger, and hands the webpage object to onMediaReady. The thumbnail field is shared by
 * setThumbnail, the loader and render. Parcel support writes and reads url, title, description and
 * thumbnail in one fixed order.
 */
package com.app.share.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import com.app.share.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.qihoo.frame.utils.util.scaleBitmap
import com.qihoo.frame.utils.util.ThreadUtils2 as ThreadUtils
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

/**
 * @description 分享链接数据模型
 */
class UrlShareModel : ShareModel {

    var url: String
    private val title: String
    private val description: String
    /**
     * imageUrl is not written to the Parcel, so a model rebuilt from one has null here and uses
     * the default icon whenever it lacks a thumbnail.
     */
    private var imageUrl: String? = null
    private var thumbnail: Bitmap? = null

    private constructor(url: String, title: String, description: String) {
        this.url = url
        this.title = title
        this.description = description
    }
    constructor(url: String, title: String, description: String, imageUrl: String?) {
        this.url = url
        this.title = title
        this.description = description
        this.imageUrl = imageUrl
    }

    override fun getType(): String {
        return "webpage"
    }

    /**
     * 設置圖片
     */
    fun setThumbnail(bitmap: Bitmap?) {
        this.thumbnail = bitmap
    }

    /**
     * 填充
     */
    override fun fillMessage(msg: WXMediaMessage, isTimeline: Boolean, callback: ShareModel.ShareCallback) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        msg.title = title
        msg.description = description

        // A recycled bitmap counts as missing because it can no longer be drawn or compressed.
        if (thumbnail == null || thumbnail!!.isRecycled) {
            // When a load is needed, render runs from the load callback, so the callback can fire
            // after fillMessage returns.
            prepareThumbnail {
                render(msg, webpage, callback)
            }
        } else {
            render(msg, webpage, callback)
        }
    }

    private fun render(msg: WXMediaMessage, webpage: WXWebpageObject, callback: ShareModel.ShareCallback) {
        val thumb = thumbnail
        if (thumb != null) {
            // If either side is over 100, a 100x100 copy is encoded and then recycled; a 90x90
            // thumbnail is encoded as is and kept, since the model still owns it.
            if (thumb.width > 100 || thumb.height > 100) {
                val resizeBitmap = thumb.scaleBitmap(100, 100, Color.parseColor("#F7F7F7"))
                msg.thumbData = BitmapHelper.compressPng(resizeBitmap, true)
            } else {
                msg.thumbData = BitmapHelper.compressPng(thumb, false)
            }
        }
        // Only the webpage object is passed on; msg was filled in place.
        callback.onMediaReady(webpage)
    }

    private fun prepareThumbnail(done: () -> Unit) {
        // A blank imageUrl skips loading and completes synchronously with the launcher icon.
        if (imageUrl.isNullOrBlank()) {
            setDefaultThumbnail()
            done()
            return
        }

        if (ThreadUtils.isOnUiThread()) {
            requestBitmap(done)
        } else {
            ThreadUtils.runOnUiThread {
                requestBitmap(done)
            }
        }
    }

    private fun requestBitmap(done: () -> Unit) {
        Glide.with(ShareModel.getContext())
            .asBitmap()
            .load(imageUrl)
            .signature(ObjectKey(System.currentTimeMillis()))
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    setThumbnail(resource)
                    done()
                }

                // A clear after success also resets the thumbnail and calls done, so render and
                // onMediaReady may run again.
                override fun onLoadCleared(placeholder: Drawable?) {
                    setDefaultThumbnail()
                    done()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // 加载失败回调，设置默认图片
                    setDefaultThumbnail()
                    done()
                }
            })
    }

    private fun setDefaultThumbnail() {
        val bitmap = BitmapFactory.decodeResource(
            ShareModel.getContext().resources,
            R.drawable.ic_launcher
        )
        setThumbnail(bitmap)
    }

    /**
     * 构造函数用于从Parcel传递数据到对象
     */
    constructor(`in`: Parcel) {
        // Fields are read in the order writeToParcel writes them; absent strings become empty.
        url = `in`.readString() ?: ""
        title = `in`.readString() ?: ""
        description = `in`.readString() ?: ""
        thumbnail = `in`.readParcelable<Bitmap>(Bitmap::class.java.getClassLoader())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeParcelable(thumbnail, flags)
    }

    companion object {
        /**
         * 静态字段CREATOR，用于生成UrlShareModel实例
         */
        @JvmField
        val CREATOR: UrlShareModelCreator = UrlShareModelCreator()
    }

    class UrlShareModelCreator : Parcelable.Creator<UrlShareModel?> {
        override fun createFromParcel(`in`: Parcel?): UrlShareModel {
            return UrlShareModel(`in`!!)
        }

        override fun newArray(size: Int): Array<UrlShareModel?> {
            return arrayOfNulls<UrlShareModel>(size)
        }
    }
}
