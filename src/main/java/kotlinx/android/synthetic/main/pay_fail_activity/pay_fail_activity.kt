package kotlinx.android.synthetic.main.pay_fail_activity

import android.app.Activity
import android.widget.TextView
import com.qihoo.mall.payresult.R

// The views of layout pay_fail_activity that PayFailActivity uses.

val Activity.tvRePay: TextView
    get() = findViewById(R.id.tvRePay)
