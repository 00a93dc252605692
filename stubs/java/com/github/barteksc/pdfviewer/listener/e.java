/*
 * Stand-in for one of the PDF viewer's listener types (see com.github.barteksc.pdfviewer.PDFView),
 * under the obfuscated name the invoice preview implements. Told of a long press on a page.
 */
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

public interface e {
    void a(MotionEvent e);
}
