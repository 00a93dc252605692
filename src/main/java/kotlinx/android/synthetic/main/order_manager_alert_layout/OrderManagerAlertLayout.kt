/*
 * Typed properties on any Dialog for views of layout order_manager_alert_layout, read with the
 * dialog's findViewById and the order-manager module's ids on each access. The dialog must be
 * created, by create or show, before any read; until then the lookup finds nothing.
 */
package kotlinx.android.synthetic.main.order_manager_alert_layout

import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.mall.ordermanager.R

// The views of layout order_manager_alert_layout that OrderAlertDialog uses.

val Dialog.orderManagerSoldOutAll: View
    get() = findViewById(R.id.orderManagerSoldOutAll)

val Dialog.orderManagerSoldOutPart: View
    get() = findViewById(R.id.orderManagerSoldOutPart)

/**
 * This is the only one with a concrete type; the other four are plain View.
 */
val Dialog.orderManagerSoldOutProductList: RecyclerView
    get() = findViewById(R.id.orderManagerSoldOutProductList)

val Dialog.orderManagerHoldOn: View
    get() = findViewById(R.id.orderManagerHoldOn)

val Dialog.orderManagerContinue: View
    get() = findViewById(R.id.orderManagerContinue)
