/*
 * Extensions on View, so each is found within that view and its descendants. Applied to the root
 * of one inflated page, they return that page's own views, and each read searches again.
 */
package kotlinx.android.synthetic.main.entry_guide_page_layout.view

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.qihoo.mall.entry.R

// The views of layout entry_guide_page_layout that GuidePagerAdapter uses.

val View.guideImage: ImageView
    get() = findViewById(R.id.guideImage)

val View.guideStart: View
    get() = findViewById(R.id.guideStart)

val View.guideSkip: View
    get() = findViewById(R.id.guideSkip)

val View.guideAgreementLayout: View
    get() = findViewById(R.id.guideAgreementLayout)

val View.guideAgreementCheckBox: CheckBox
    get() = findViewById(R.id.guideAgreementCheckBox)

val View.guideAgreement: View
    get() = findViewById(R.id.guideAgreement)

val View.guidePrivacy: View
    get() = findViewById(R.id.guidePrivacy)
