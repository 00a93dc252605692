/*
 * Activity extensions for the express form: the save button, the express number input, and the
 * company row with its two texts. Each is looked up again on every read.
 */
package kotlinx.android.synthetic.main.exchange_input_express_activity

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.qihoo.mall.exchange.R

// The views of layout exchange_input_express_activity that InputExchangeExpressActivity uses.

val Activity.btnSave: Button
    get() = findViewById(R.id.btnSave)

val Activity.etExpressNo: EditText
    get() = findViewById(R.id.etExpressNo)

val Activity.rlExpressCompany: RelativeLayout
    get() = findViewById(R.id.rlExpressCompany)

val Activity.tvCompany: TextView
    get() = findViewById(R.id.tvCompany)

val Activity.tvCompanyLabel: TextView
    get() = findViewById(R.id.tvCompanyLabel)
