/*
 * Stand-in for one of the PDF viewer's listener types (see com.github.barteksc.pdfviewer.PDFView),
 * under the obfuscated name the invoice preview implements. Told that the document could not be opened or rendered.
 */
package com.github.barteksc.pdfviewer.listener;

public interface c {
    void a(Throwable t);
}
