/*
 * Activity extensions for the guide pager and its row of dots, each looked up by id on every read.
 */
package kotlinx.android.synthetic.main.entry_guide_activity_layout

import android.app.Activity
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.qihoo.mall.entry.R

// The views of layout entry_guide_activity_layout that GuideActivity uses.

val Activity.guidePager: ViewPager
    get() = findViewById(R.id.guidePager)

val Activity.guidePagerDots: LinearLayout
    get() = findViewById(R.id.guidePagerDots)
