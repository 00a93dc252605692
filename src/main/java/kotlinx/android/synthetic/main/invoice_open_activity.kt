/*
 * Typed properties on any Activity for views of layout invoice_open_activity. Each read calls
 * findViewById with an id from the invoice module's R and caches nothing, and it finds only views
 * of the content the activity has set.
 */
package kotlinx.android.synthetic.main.invoice_open_activity

import android.app.Activity
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import com.qihoo.mall.invoice.R

// The views of layout invoice_open_activity that OpenInvoiceActivity uses.

val Activity.btnNoReceipt: CheckedTextView
    get() = findViewById(R.id.btnNoReceipt)

/**
 * Typed CheckedTextView, as are the other three receipt buttons, so callers read and set the
 * checked state without a cast.
 */
val Activity.btnReceiptElectronic: CheckedTextView
    get() = findViewById(R.id.btnReceiptElectronic)

val Activity.btnReceiptPersonal: CheckedTextView
    get() = findViewById(R.id.btnReceiptPersonal)

val Activity.btnReceiptCompany: CheckedTextView
    get() = findViewById(R.id.btnReceiptCompany)

/**
 * groupReceipt and groupCompany are plain View, so visibility needs no cast.
 */
val Activity.groupReceipt: View
    get() = findViewById(R.id.groupReceipt)

val Activity.groupCompany: View
    get() = findViewById(R.id.groupCompany)

val Activity.edtCompanyName: EditText
    get() = findViewById(R.id.edtCompanyName)

val Activity.edtCompanyId: EditText
    get() = findViewById(R.id.edtCompanyId)

val Activity.edtContactPhone: EditText
    get() = findViewById(R.id.edtContactPhone)

val Activity.edtContactEmail: EditText
    get() = findViewById(R.id.edtContactEmail)
