/*
 * Stand-in for one of the PDF viewer's listener types (see com.github.barteksc.pdfviewer.PDFView),
 * under the obfuscated name the invoice preview implements. Told of a tap on a page; true when it was handled.
 */
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

public interface j {
    boolean b(MotionEvent e);
}
