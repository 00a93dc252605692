/*
 * Record of a tap on a PDF link: the page's original and scaled sizes, the link's bounds and the
 * pdfium link itself. Only the link is readable from outside, since the sizes and bounds have no
 * getters.
 */
package com.github.barteksc.pdfviewer.render;

import android.graphics.RectF;

import com.shockwave.pdfium.PdfDocument;

public class LinkTapEvent {

    private float pageWidth;
    private float pageHeight;
    private float scaledWidth;
    private float scaledHeight;
    private RectF bounds;
    private PdfDocument.Link link;

    public LinkTapEvent(float pageWidth, float pageHeight, float scaledWidth, float scaledHeight, RectF bounds, PdfDocument.Link link) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
        this.bounds = bounds;
        this.link = link;
    }

    public PdfDocument.Link getLink() {
        return this.link;
    }
}
