/*
 * Shares a plain text string to WeChat as a text message. fillMessage calls back at once, and the
 * string is the only state written to and read from a Parcel.
 */
package com.app.share.model

import android.os.Parcel
import android.os.Parcelable
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject

class TextShareModel(private val text: String) : ShareModel() {

    override fun getType(): String {
        return "text"
    }

    override fun fillMessage(sendMsg: WXMediaMessage, isTimeline: Boolean, callback: ShareCallback) {
        callback.onMediaReady(WXTextObject(text))
    }

    /**
     * A null string read from the Parcel becomes empty text instead of causing a failure.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "")

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
    }

    class TextShareModelCreator : Parcelable.Creator<TextShareModel> {
        override fun createFromParcel(parcel: Parcel): TextShareModel {
            return TextShareModel(parcel)
        }

        override fun newArray(size: Int): Array<TextShareModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = TextShareModelCreator()
    }

}
