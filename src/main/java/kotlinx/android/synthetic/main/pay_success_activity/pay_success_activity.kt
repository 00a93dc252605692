package kotlinx.android.synthetic.main.pay_success_activity

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.mall.payresult.R

// The views of layout pay_success_activity that PaySuccessActivity uses.

val Activity.rvRecommend: RecyclerView
    get() = findViewById(R.id.rvRecommend)

val Activity.layoutFloatTip: View
    get() = findViewById(R.id.layoutFloatTip)
