package kotlinx.android.synthetic.main.invoice_preview_activity

import android.app.Activity
import com.github.barteksc.pdfviewer.PDFView
import com.qihoo.mall.invoice.R

// The views of layout invoice_preview_activity that InvoicePreviewActivity uses.

val Activity.pdfViewer: PDFView
    get() = findViewById(R.id.pdfViewer)
