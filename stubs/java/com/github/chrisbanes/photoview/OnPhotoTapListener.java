/*
 * Stands in for PhotoView's tap listener (com.github.chrisbanes:PhotoView 2.x, which the Maven
 * registry here does not serve): what ImagePreviewActivity's pages use.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are the tap's place in the view, from 0 to 1. */
    void onPhotoTap(ImageView view, float x, float y);
}
