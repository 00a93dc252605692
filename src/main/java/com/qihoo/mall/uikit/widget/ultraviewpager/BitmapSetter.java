/*
 * Takes a Bitmap and returns a BitmapSetter, so calls can be chained.
 */
package com.qihoo.mall.uikit.widget.ultraviewpager;

import android.graphics.Bitmap;

public interface BitmapSetter {
    BitmapSetter setBitmap(Bitmap bitmap);
}
