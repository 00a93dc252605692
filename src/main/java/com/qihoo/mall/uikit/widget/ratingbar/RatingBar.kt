/*
 * Shows a horizontal row of star ImageViews, all built once in the constructor from styled
 * attributes. setStar fills the first num stars with fillDrawable and draws the rest with
 * emptyDrawable. Each star has a throttled click listener. When rating is enabled, a click on a
 * star sets the rating to that star's 1-based position and reports it to the registered listener.
 * The setters only store values. Padding and count are read when the stars are built, and the
 * drawables are read on the next setStar.
 */
package com.qihoo.mall.uikit.widget.ratingbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import com.qihoo.frame.utils.util.ClickUtil
import kotlin.math.roundToInt

class RatingBar : LinearLayout {
    private var emptyDrawable: Drawable? = null
    private var fillDrawable: Drawable? = null
    private var starPadding = 0f
    private var starCount = 0
    private var ratable = false
    private var starNum = 0
    private var ratingChangeListener: OnRatingChangeListener? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = HORIZONTAL
        val a = context.obtainStyledAttributes(attrs, R.styleable.RatingBar)
        emptyDrawable = a.getDrawable(R.styleable.RatingBar_starEmpty)
        fillDrawable = a.getDrawable(R.styleable.RatingBar_starFill)
        // Defaults are 15 px padding, 5 stars, 0 filled and rating enabled; getDimension returns
        // the dimension already converted to pixels.
        starPadding = a.getDimension(R.styleable.RatingBar_starPadding, 15f)
        starCount = a.getInteger(R.styleable.RatingBar_starCount, 5)
        starNum = a.getInteger(R.styleable.RatingBar_starNum, 0)
        ratable = a.getBoolean(R.styleable.RatingBar_ratable, true)
        for (i in 0 until starCount) {
            // Only the last star skips the right padding, so 5 stars give 4 gaps and no trailing
            // space.
            val imageView = createStarView(context, i == starCount - 1)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            // Each star gets its own listener with an 800 ms minimum gap between accepted clicks.
            imageView.setOnClickListener(ThrottledStarClickListener(imageView, 800L, this))
            addView(imageView, params)
        }
        // This runs after every star is added, because setStar casts each child index below
        // starCount to ImageView.
        setStar(starNum)
        a.recycle()
    }

    private fun createStarView(context: Context, last: Boolean): ImageView {
        val imageView = ImageView(context).apply {
            if (!last) {
                setPadding(0, 0, starPadding.roundToInt(), 0)
            }
            setImageDrawable(emptyDrawable)
        }
        return imageView
    }

    fun setOnRatingChangeListener(onRatingChangeListener: OnRatingChangeListener) {
        this.ratingChangeListener = onRatingChangeListener
    }

    fun setRatable(ratable: Boolean) {
        this.ratable = ratable
    }

    /**
     * Indexes below num are filled. num 3 of 5 fills indexes 0 to 2, num 0 or less empties all,
     * and num above starCount fills all.
     */
    fun setStar(num: Int) {
        for (i in 0 until starCount) {
            if (i < num) {
                (getChildAt(i) as ImageView).setImageDrawable(fillDrawable)
            } else {
                (getChildAt(i) as ImageView).setImageDrawable(emptyDrawable)
            }
        }
    }

    fun setStarCount(starCount: Int) {
        this.starCount = starCount
    }

    fun setStarEmptyDrawable(starEmptyDrawable: Drawable) {
        emptyDrawable = starEmptyDrawable
    }

    fun setStarFillDrawable(starFillDrawable: Drawable) {
        fillDrawable = starFillDrawable
    }

    fun setStarPadding(starPadding: Float) {
        this.starPadding = starPadding
    }

    /**
     * Called only from star clicks, not from setStar.
     */
    interface OnRatingChangeListener {
        fun onRatingChanged(num: Int)
    }

    class ThrottledStarClickListener(
        private val starView: View,
        private val intervalMillis: Long,
        private val ratingBar: RatingBar
    ) : OnClickListener {
        override fun onClick(v: View?) {
            val lastClickTime = System.currentTimeMillis()

            // A click is accepted only if more than intervalMillis has passed since the time
            // ClickUtil holds for this star. A Checkable view skips that check.
            if (lastClickTime - ClickUtil.getLastClickTime(starView) > intervalMillis || starView is Checkable) {
                ClickUtil.setLastClickTime(starView, lastClickTime)
                if (ratingBar.ratable) {
                    // The rating is the 1-based child index, so tapping the third star gives 3.
                    // The stars are redrawn before the listener hears of it.
                    ratingBar.setStar(ratingBar.indexOfChild(starView)+1)
                    ratingBar.ratingChangeListener?.onRatingChanged(ratingBar.indexOfChild(starView)+1)
                }
            }
        }

    }
}
