/*
 * Shares one bitmap to WeChat as an image message and can be written to and restored from a
 * Parcel. fillMessage builds the image object and falls back to the launcher icon when the bitmap
 * is missing or recycled. It then sets a JPEG thumbnail that ShareModel.compressJpeg shrinks to at
 * most 32 KB, and that call leaves the bitmap itself unrecycled.
 */
package com.app.share.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcel
import android.os.Parcelable
import com.app.share.R
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage

class ImageShareModel : ShareModel {
    private var bitmap: Bitmap? = null

    /**
     * Kept private so that outside callers must supply either a bitmap or a Parcel.
     */
    private constructor()

    constructor(bitmap: Bitmap) : this() {
        this.bitmap = bitmap
    }

    constructor(parcel: Parcel) : this() {
        bitmap = parcel.readParcelable(Bitmap::class.java.classLoader)
    }

    override fun getType(): String {
        return "image"
    }

    override fun fillMessage(sendMsg: WXMediaMessage, isTimeline: Boolean, callback: ShareCallback) {
        val imageObject = WXImageObject(bitmap)
        if (bitmap == null || bitmap!!.isRecycled) {
            loadDefaultBitmap()
        }
        sendMsg.thumbData = compressJpeg(bitmap!!, false)
        callback.onMediaReady(imageObject)
    }

    private fun loadDefaultBitmap() {
        bitmap = BitmapFactory.decodeResource(ShareModel.getContext().resources, R.drawable.ic_launcher)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only the bitmap, which the Parcel constructor reads back using the Bitmap class
     * loader.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(bitmap, flags)
    }


    class ImageShareModelCreator : Parcelable.Creator<ImageShareModel> {
        override fun createFromParcel(parcel: Parcel): ImageShareModel {
            return ImageShareModel(parcel)
        }

        override fun newArray(size: Int): Array<ImageShareModel?> {
            return arrayOfNulls(size)
        }
    }


    companion object {
        @JvmField
        val CREATOR = ImageShareModelCreator()
    }
}
