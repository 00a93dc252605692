/*
 * Image view that keeps both its image and, optionally, its background wrapped in RoundedDrawable
 * so corners, border, oval shape and scale type are applied by the drawable. Attributes read in
 * the constructor fill the radius, border and flag fields. Every setter stores its value and then
 * re-runs updateDrawable and updateBackground, which push the current settings onto the wrapped
 * drawables through applyRounding. Each image setter wraps the new source before handing it to
 * ImageView, so the superclass only ever holds the wrapped drawable.
 */
package com.qihoo.mall.uikit.widget.image

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView

/**
 * 圆角图片控件，支持各角半径、边框及椭圆
 */
class RoundedImageView : AppCompatImageView {

    companion object {

        /**
         * Maps the integer value of the XML android:scaleType attribute to a ScaleType by
         * position, so the order must match that attribute's value list.
         */
        private val scaleTypes: Array<ImageView.ScaleType> = arrayOf(
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
        )
    }

    /**
     * Id last loaded by setImageResource; 0 means the image came from another source, so the next
     * setImageResource always loads.
     */
    private var resourceId = 0

    /**
     * Kept wrapped so the rounding settings can be pushed onto the drawables again whenever one of
     * them changes.
     */
    private var imageDrawable: Drawable? = null
    private var backgroundDrawable: Drawable? = null
    private var topLeftRadius = 0f
    private var topRightRadius = 0f
    private var bottomRightRadius = 0f
    private var bottomLeftRadius = 0f

    private var borderWidth: Float = 0f

    private var borderColors = ColorStateList.valueOf(Color.BLACK)
    /**
     * When false the background is left unwrapped and updateBackground does nothing.
     */
    private var mutateBackground = false
    private var oval = false

    /**
     * The scale type the caller asked for, kept here because the superclass is given a substitute.
     */
    private var scaleType: ImageView.ScaleType? = null

    var data: Any? = null

    fun setBorderColor(@ColorInt borderColor: Int) {
        setBorderColor(ColorStateList.valueOf(borderColor))
    }

    fun getBorderColor(): Int {
        return borderColors.defaultColor
    }

    fun getBorderColors(): ColorStateList? {
        return borderColors
    }

    /**
     * A null list restores black; setting the same list again returns early without redrawing.
     */
    fun setBorderColor(color: ColorStateList?) {
        if (borderColors == color) {
            return
        }

        borderColors = color ?: ColorStateList.valueOf(Color.BLACK)
        updateDrawable()
        updateBackground(false)
        if (borderWidth > 0) {
            invalidate()
        }
    }

    /**
     * Converts the dimension resource to pixels before storing.
     */
    fun setBorderWidth(@DimenRes dimenRes: Int) {
        setBorderWidth(resources.getDimension(dimenRes))
    }

    fun getBorderWidth(): Float {
        return borderWidth
    }

    fun setBorderWidth(dimension: Float) {
        if (borderWidth == dimension) {
            return
        }

        borderWidth = dimension
        updateDrawable()
        updateBackground(false)
        invalidate()
    }

    /**
     * Unlike the other setters, this refreshes even when the value is unchanged.
     */
    fun setOval(oval: Boolean) {
        this.oval = oval
        updateDrawable()
        updateBackground(false)
        invalidate()
    }

    override fun getScaleType(): ImageView.ScaleType? {
        return scaleType
    }

    override fun setScaleType(scaleType: ImageView.ScaleType?) {
        assert(scaleType != null)

        if (this.scaleType != scaleType) {
            this.scaleType = scaleType

            // Every scale type except MATRIX reaches ImageView as FIT_XY, so ImageView stretches
            // the drawable over the view and the requested type is handed to RoundedDrawable
            // through withScaleType in applyRounding.
            val occludedScaleType = when (scaleType) {
                ImageView.ScaleType.CENTER,
                ImageView.ScaleType.CENTER_CROP,
                ImageView.ScaleType.CENTER_INSIDE,
                ImageView.ScaleType.FIT_CENTER,
                ImageView.ScaleType.FIT_START,
                ImageView.ScaleType.FIT_END,
                ImageView.ScaleType.FIT_XY -> ImageView.ScaleType.FIT_XY
                else -> scaleType
            }
            super.setScaleType(occludedScaleType)
            updateDrawable()
            updateBackground(false)
            invalidate()
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        val arr = context.obtainStyledAttributes(
            attrs,
            R.styleable.RoundedImageView, defStyle, 0
        )
        // Returns -1 when the attribute is absent, which falls back to FIT_CENTER.
        val index = arr.getInt(R.styleable.RoundedImageView_android_scaleType, -1)
        if (index >= 0) {
            setScaleType(scaleTypes[index])
        } else {
            setScaleType(ImageView.ScaleType.FIT_CENTER)
        }

        // A single riv_corner_radius, if present, sets all four corners; only when it is absent
        // (-1) are the per-corner attributes read.
        var cornerRadius = arr.getDimensionPixelSize(
            R.styleable.RoundedImageView_riv_corner_radius,
            -1
        ).toFloat()
        topLeftRadius = cornerRadius
        topRightRadius = cornerRadius
        bottomRightRadius = cornerRadius
        bottomLeftRadius = cornerRadius
        if (cornerRadius < 0) {
            topLeftRadius = arr.getDimensionPixelSize(
                R.styleable.RoundedImageView_riv_left_top_corner_radius,
                -1
            ).toFloat()
            topRightRadius = arr.getDimensionPixelSize(
                R.styleable.RoundedImageView_riv_right_top_corner_radius,
                -1
            ).toFloat()
            bottomRightRadius = arr.getDimensionPixelSize(
                R.styleable.RoundedImageView_riv_right_bottom_corner_radius,
                -1
            ).toFloat()
            bottomLeftRadius = arr.getDimensionPixelSize(
                R.styleable.RoundedImageView_riv_left_bottom_corner_radius,
                -1
            ).toFloat()
        }

        borderWidth = arr.getDimensionPixelSize(R.styleable.RoundedImageView_riv_border_width, -1).toFloat()

        // Unset radii are still -1 here and become 0. Example: only the top-left radius given as 8
        // px leaves topLeftRadius 8 and the other three 0.
        if (topLeftRadius < 0) {
            topLeftRadius = 0f
        }
        if (topRightRadius < 0) {
            topRightRadius = 0f
        }
        if (bottomRightRadius < 0) {
            bottomRightRadius = 0f
        }
        if (bottomLeftRadius < 0) {
            bottomLeftRadius = 0f
        }

        if (borderWidth < 0) {
            borderWidth = 0f
        }

        borderColors =
            arr.getColorStateList(R.styleable.RoundedImageView_riv_border_color)
                ?: ColorStateList.valueOf(Color.BLACK)

        mutateBackground = arr.getBoolean(R.styleable.RoundedImageView_riv_mutate_background, false)
        this.oval = arr.getBoolean(R.styleable.RoundedImageView_riv_oval, false)

        // Property initializers run after the superclass constructor, so the drawable and
        // background ImageView already holds are read back here before being rounded.
        imageDrawable = drawable
        backgroundDrawable = background
        updateDrawable()
        updateBackground(true)
        // Only in mutate mode does the wrapped background replace the view's own background.
        if (mutateBackground) {
            super.setBackgroundDrawable(backgroundDrawable)
        }
        arr.recycle()
    }

    /**
     * Returns the loaded drawable wrapped by RoundedDrawable.fromDrawable, or whatever
     * fromDrawable yields for null when there is no id or loading fails; returns null only when
     * there are no resources.
     */
    private fun loadResourceDrawable(): Drawable? {
        var d: Drawable? = null
        val res = resources
        if (res != null) {
            if (resourceId != 0) {
                try {
                    d = res.getDrawable(resourceId)
                } catch (e: Exception) {
                    Log.w("RoundedImageView", "Unable to find resource: $resourceId", e)
                    // Don't try again.
                    resourceId = 0
                }

            }
            return RoundedDrawable.fromDrawable(d)
        }
        return null
    }

    /**
     * For a RoundedDrawable the current scale type, radii, border width, border colors and oval
     * flag are applied through its with* calls. A LayerDrawable is walked recursively so each
     * layer gets the same treatment, and other drawable types are left unchanged.
     */
    private fun applyRounding(sourceDrawable: Drawable?) {
        var drawable = sourceDrawable
        if (drawable == null) {
            return
        }

        if (drawable is RoundedDrawable) {
            drawable = (drawable
                .withScaleType(scaleType)
                ?.withCornerRadii(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius)
                ?.withBorderWidth(borderWidth)
                ?.withBorderColor(borderColors)
                ?.withOval(oval))
        } else if (drawable is LayerDrawable) {
            /* loop through layers to and set drawable/bitmaps */
            for (i in 0 until drawable.numberOfLayers) {
                applyRounding(drawable.getDrawable(i))
            }
        }
    }

    private fun updateBackground(mutate: Boolean) {
        if (!mutateBackground) {
            return
        }

        // True re-wraps the stored background, as when it has just been replaced; false only
        // re-applies the settings to the existing wrapper.
        if (mutate) {
            backgroundDrawable = RoundedDrawable.fromDrawable(backgroundDrawable)
        }
        applyRounding(backgroundDrawable)
    }

    private fun updateDrawable() {
        applyRounding(imageDrawable)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    /**
     * Applies the alpha to the image drawable alone, not to the background or the superclass.
     */
    override fun setAlpha(alpha: Int) {
        imageDrawable?.alpha = alpha
        invalidate()
    }

    override fun setBackground(background: Drawable?) {
        setBackgroundDrawable(background)
    }

    /**
     * The background is wrapped first, when mutateBackground is on, so the superclass receives the
     * rounded version.
     */
    override fun setBackgroundDrawable(background: Drawable?) {
        backgroundDrawable = background
        updateBackground(true)
        super.setBackgroundDrawable(backgroundDrawable)
    }

    override fun setImageBitmap(bm: Bitmap?) {
        // Clearing the id makes a later setImageResource with the previous id load it again.
        resourceId = 0
        imageDrawable = RoundedDrawable.fromBitmap(bm)
        updateDrawable()
        super.setImageDrawable(imageDrawable)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        resourceId = 0
        imageDrawable = RoundedDrawable.fromDrawable(drawable)
        updateDrawable()
        super.setImageDrawable(imageDrawable)
    }

    override fun setImageResource(@DrawableRes resId: Int) {
        // Asking for the id already shown does nothing.
        if (resourceId != resId) {
            resourceId = resId
            imageDrawable = loadResourceDrawable()
            updateDrawable()
            super.setImageDrawable(imageDrawable)
        }
    }

    /**
     * The superclass loads the URI into a plain drawable; passing it back through setImageDrawable
     * wraps and rounds it.
     */
    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        setImageDrawable(drawable)
    }
}
