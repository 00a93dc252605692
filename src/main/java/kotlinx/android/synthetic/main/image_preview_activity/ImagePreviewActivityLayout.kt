/*
 * Typed properties on any Activity for views of layout image_preview_activity; every read calls
 * findViewById again with the image module's id, so nothing is cached.
 */
package kotlinx.android.synthetic.main.image_preview_activity

import android.app.Activity
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.qihoo.mall.image.DotIndicator
import com.qihoo.mall.image.R

// The views of layout image_preview_activity that ImagePreviewActivity uses.

val Activity.viewPager: ViewPager
    get() = findViewById(R.id.viewPager)

val Activity.ivClose: ImageView
    get() = findViewById(R.id.ivClose)

val Activity.dotIndicator: DotIndicator
    get() = findViewById(R.id.dotIndicator)
