/*
 * Every method builds one Glide request from the uri with the given placeholder and error image;
 * they differ only in whether the error comes as a resource id or a drawable, and whether the
 * image is fitted or cropped.
 */
package com.qihoo.mall.mnemosyne.engine.impl

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.qihoo.mall.mnemosyne.loader.ImageLoader

/**
 * The picker's images through Glide: whole images for the preview, centre-cropped ones for the grids.
 */
class DefaultImageEngine : ImageLoader {

    /**
     * fitCenter scales the image to fit inside the view, keeping all of it visible.
     */
    override fun loadImage(context: Context, placeholder: Int, error: Int, target: ImageView, uri: Uri) {
        Glide.with(context).load(uri).placeholder(placeholder).error(error).fitCenter().into(target)
    }

    override fun loadImage(context: Context, placeholder: Int, errorDrawable: Drawable?, target: ImageView, uri: Uri) {
        Glide.with(context).load(uri).placeholder(placeholder).error(errorDrawable).fitCenter().into(target)
    }

    /**
     * centerCrop fills the view and cuts off what overflows, so grid cells keep one size.
     */
    override fun loadThumbnail(context: Context, placeholder: Int, error: Int, target: ImageView, uri: Uri) {
        Glide.with(context).load(uri).placeholder(placeholder).error(error).centerCrop().into(target)
    }

    override fun loadThumbnail(context: Context, placeholder: Int, errorDrawable: Drawable?, target: ImageView, uri: Uri) {
        Glide.with(context).load(uri).placeholder(placeholder).error(errorDrawable).centerCrop().into(target)
    }
}
