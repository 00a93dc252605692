/*
 * Extension properties that look up views of the address detail layout by id on the Activity. Each
 * read calls findViewById again; nothing is cached.
 */
package kotlinx.android.synthetic.main.address_detail_activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.qihoo.mall.address.R
import com.qihoo.mall.uikit.widget.SwitchButton

// The views of layout address_detail_activity that AddressDetailActivity uses.

val Activity.llDefault: View
    get() = findViewById(R.id.llDefault)

val Activity.llSave: View
    get() = findViewById(R.id.llSave)

val Activity.tvSelect: TextView
    get() = findViewById(R.id.tvSelect)

val Activity.ivSelect: View
    get() = findViewById(R.id.ivSelect)

val Activity.editName: EditText
    get() = findViewById(R.id.editName)

val Activity.deleteName: View
    get() = findViewById(R.id.deleteName)

val Activity.editAddress: EditText
    get() = findViewById(R.id.editAddress)

val Activity.deleteAddress: View
    get() = findViewById(R.id.deleteAddress)

val Activity.editPhoneNum: EditText
    get() = findViewById(R.id.editPhoneNum)

/**
 * The declared type sets findViewById's generic type, so a view of another class under this id
 * fails with a ClassCastException when read.
 */
val Activity.setToDefault: SwitchButton
    get() = findViewById(R.id.setToDefault)
