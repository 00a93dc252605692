package com.qihoo.mall.mnemosyne.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * A picked medium: its content uri and mime type. Two items are the same medium when their uris are.
 */
class SelectedItem(private val uri: Uri, val mimeType: String?) : Parcelable {
    fun uri() = uri

    override fun equals(other: Any?) = other is SelectedItem && other.uri == uri

    override fun hashCode() = uri.hashCode()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, 0)
        dest.writeString(mimeType)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SelectedItem> {
            override fun createFromParcel(source: Parcel) =
                SelectedItem(source.readParcelable(Uri::class.java.classLoader)!!, source.readString())

            override fun newArray(size: Int) = arrayOfNulls<SelectedItem>(size)
        }
    }
}
