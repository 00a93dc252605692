/*
 * Typed properties on any Activity for views of layout mnemosyne_preview_activity; each is found
 * by findViewById with the mnemosyne module's ids on every read.
 */
package kotlinx.android.synthetic.main.mnemosyne_preview_activity

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.qihoo.mall.mnemosyne.R
import com.qihoo.mall.mnemosyne.ui.widget.CheckView

// The views of layout mnemosyne_preview_activity that PreviewActivity uses.

val Activity.pager: ViewPager
    get() = findViewById(R.id.pager)

/**
 * The getter casts the found view to CheckView, so a different class under this id throws
 * ClassCastException.
 */
val Activity.checkView: CheckView
    get() = findViewById(R.id.checkView)

val Activity.rvSelected: RecyclerView
    get() = findViewById(R.id.rvSelected)

val Activity.tvSure: TextView
    get() = findViewById(R.id.tvSure)
