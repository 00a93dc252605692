/*
 * Typed properties on any View for views of layout video_view_for_home_page_layout; each read
 * searches the receiver and its descendants with findViewById and the video module's ids. The
 * receiver must be the inflated layout's root or an ancestor of it, or the lookup finds nothing.
 */
package kotlinx.android.synthetic.main.video_view_for_home_page_layout.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qihoo.mall.uikit.widget.checker.CheckedImageView
import com.qihoo.mall.video.R
import com.qihoo.videocloud.view.QHVCTextureView

// The views of layout video_view_for_home_page_layout that VideoViewForHomePage uses.

val View.playerView: QHVCTextureView
    get() = findViewById(R.id.playerView)

/**
 * The getter casts to CheckedImageView, so a different class under this id throws
 * ClassCastException.
 */
val View.playerController: CheckedImageView
    get() = findViewById(R.id.playerController)

val View.playerControllerUI: View
    get() = findViewById(R.id.playerControllerUI)

val View.playerCover: ImageView
    get() = findViewById(R.id.playerCover)

val View.playerAction: View
    get() = findViewById(R.id.playerAction)

val View.playerInfoLayout: View
    get() = findViewById(R.id.playerInfoLayout)

val View.playerInfo: TextView
    get() = findViewById(R.id.playerInfo)
