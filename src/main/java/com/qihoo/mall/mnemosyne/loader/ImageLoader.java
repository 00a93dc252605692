/*
 * Contract for loading an image from a Uri into an ImageView, in a full-image and a thumbnail
 * form. Each form has two overloads that give the error image either as an int or as a Drawable.
 * The placeholder is always an int.
 */
package com.qihoo.mall.mnemosyne.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(Context context, int placeholder, int error, ImageView target, Uri uri);

    void loadImage(Context context, int placeholder, Drawable errorDrawable, ImageView target, Uri uri);

    void loadThumbnail(Context context, int placeholder, int error, ImageView target, Uri uri);

    void loadThumbnail(Context context, int placeholder, Drawable errorDrawable, ImageView target, Uri uri);
}
