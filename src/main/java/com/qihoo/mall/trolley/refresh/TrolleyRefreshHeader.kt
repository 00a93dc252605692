/*
 * A pull-to-refresh header that uses a drawable as its own background and, while the pull goes
 * past full distance, also puts that drawable on the owning refresh layout. It sets the layout
 * transparent again once pulling or releasing comes back to full distance or less. A flag shared
 * by both callbacks makes each switch happen once per crossing, not on every callback.
 */
package com.qihoo.mall.trolley.refresh

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.qihoo.mall.common.ui.refresh.CustomRefreshHeader
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout

class TrolleyRefreshHeader(
    private val refreshLayout: SmartRefreshLayout, context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomRefreshHeader(context, attrs, defStyleAttr) {

    /**
     * The same drawable instance is used for the header and, past full pull, for the layout.
     */
    private var background: Drawable? =
        ContextCompat.getDrawable(context, R.drawable.trolley_top_background)

    /**
     * True while the layout carries the drawable, so the background is not reassigned on every
     * pull callback.
     */
    private var backgroundApplied = false

    init {
        setBackground(background)
    }

    override fun onPulling(percent: Float, offset: Int, height: Int, extendHeight: Int) {
        super.onPulling(percent, offset, height, extendHeight)

        // Past full pull distance the layout itself shows the header background
        if (!backgroundApplied && percent > 1f) {
            refreshLayout.background = background
            backgroundApplied = true
        }

        // For example, percent 1.2 applies the drawable and a later 0.9 clears it, while exactly
        // 1.0 counts as not past full pull.
        if (backgroundApplied && percent <= 1f) {
            refreshLayout.setBackgroundColor(Color.TRANSPARENT)
            backgroundApplied = false
        }
    }

    override fun onReleasing(percent: Float, offset: Int, height: Int, extendHeight: Int) {
        super.onReleasing(percent, offset, height, extendHeight)

        // Releasing only clears the background, so a release that starts beyond full pull restores
        // transparency once percent falls to 1 or below.
        if (backgroundApplied && percent <= 1f) {
            refreshLayout.setBackgroundColor(Color.TRANSPARENT)
            backgroundApplied = false
        }
    }
}
