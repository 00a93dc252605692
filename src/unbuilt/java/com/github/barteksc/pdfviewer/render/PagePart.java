/*
 * A rendered tile of a PDF page: its bitmap, its bounds relative to the page, whether it is a
 * thumbnail, and a cache order value that can be changed after creation.
 */
package com.github.barteksc.pdfviewer.render;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class PagePart {

    private int page;

    private Bitmap bitmap;

    private RectF bounds;

    private boolean thumbnail;

    private int cacheOrder;

    public PagePart(int page, Bitmap bitmap, RectF pageRelativeBounds, boolean thumbnail, int cacheOrder) {
        this.page = page;
        this.bitmap = bitmap;
        this.bounds = pageRelativeBounds;
        this.thumbnail = thumbnail;
        this.cacheOrder = cacheOrder;
    }

    public int getCacheOrder() {
        return cacheOrder;
    }

    public void setCacheOrder(int cacheOrder) {
        this.cacheOrder = cacheOrder;
    }

    public int getPage() {
        return page;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public RectF getBounds() {
        return bounds;
    }

    public boolean isThumbnail() {
        return thumbnail;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PagePart)) {
            return false;
        }

        PagePart other = (PagePart) obj;
        // Two parts are equal when the page and all four bound edges match exactly. The bitmap,
        // thumbnail flag and cache order are ignored, so a re-render of the same region compares
        // equal to the old one.
        return other.getPage() == page && other.getBounds().left == bounds.left && other.getBounds().right == bounds.right && other.getBounds().top == bounds.top && other.getBounds().bottom == bounds.bottom;
    }

}
