package com.qihoo.mall.uikit.widget.image

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.widget.ImageView
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Draws a bitmap through a shader, clipped to rounded corners or an oval, with an optional border
 * along the edge. The bitmap is fitted into the bounds by the scale type, since RoundedImageView
 * hands every type except MATRIX to ImageView as FIT_XY.
 */
class RoundedDrawable(private val bitmap: Bitmap) : Drawable() {

    companion object {

        /**
         * Size used to draw a drawable without an intrinsic size, e.g. a ColorDrawable, into a
         * bitmap; the scale type stretches it to the bounds.
         */
        private const val UNSIZED_BITMAP_SIZE = 2

        fun fromBitmap(bitmap: Bitmap?): RoundedDrawable? {
            return if (bitmap != null) RoundedDrawable(bitmap) else null
        }

        /**
         * Null and RoundedDrawable come back unchanged, each layer of a LayerDrawable is wrapped in
         * place, and any other drawable is drawn into a bitmap. A drawable that cannot be drawn
         * into a bitmap is returned as it is.
         */
        fun fromDrawable(drawable: Drawable?): Drawable? {
            if (drawable == null || drawable is RoundedDrawable) {
                return drawable
            }
            if (drawable is LayerDrawable) {
                for (i in 0 until drawable.numberOfLayers) {
                    drawable.setDrawable(i, fromDrawable(drawable.getDrawable(i)))
                }
                return drawable
            }
            val bitmap = toBitmap(drawable) ?: return drawable
            return RoundedDrawable(bitmap)
        }

        private fun toBitmap(drawable: Drawable): Bitmap? {
            if (drawable is BitmapDrawable && drawable.bitmap != null) {
                return drawable.bitmap
            }
            val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else UNSIZED_BITMAP_SIZE
            val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else UNSIZED_BITMAP_SIZE
            return try {
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            } catch (e: OutOfMemoryError) {
                null
            }
        }
    }

    private val bitmapWidth = bitmap.width
    private val bitmapHeight = bitmap.height
    private val bitmapRect = RectF(0f, 0f, bitmapWidth.toFloat(), bitmapHeight.toFloat())

    private val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    private val shaderMatrix = Matrix()
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        shader = bitmapShader
    }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    /** Outer edge of the border; the image alone when there is no border. */
    private val borderRect = RectF()
    /** Where the bitmap shows: borderRect less the border width on each side. */
    private val imageRect = RectF()
    /** Centre line of the border stroke. */
    private val strokeRect = RectF()
    private val imagePath = Path()
    private val borderPath = Path()

    /** Top left, top right, bottom right, bottom left, at the outer edge. */
    private val cornerRadii = FloatArray(4)
    private var borderWidth = 0f
    private var borderColors: ColorStateList = ColorStateList.valueOf(Color.BLACK)
    private var oval = false
    private var scaleType: ImageView.ScaleType? = ImageView.ScaleType.FIT_CENTER
    private var drawAlpha = 255

    init {
        applyBorderColor(state)
    }

    fun withScaleType(scaleType: ImageView.ScaleType?): RoundedDrawable {
        this.scaleType = scaleType
        updateShape()
        return this
    }

    fun withCornerRadii(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float): RoundedDrawable {
        cornerRadii[0] = max(0f, topLeft)
        cornerRadii[1] = max(0f, topRight)
        cornerRadii[2] = max(0f, bottomRight)
        cornerRadii[3] = max(0f, bottomLeft)
        updateShape()
        return this
    }

    fun withBorderWidth(width: Float): RoundedDrawable {
        borderWidth = max(0f, width)
        borderPaint.strokeWidth = borderWidth
        updateShape()
        return this
    }

    fun withBorderColor(colors: ColorStateList?): RoundedDrawable {
        borderColors = colors ?: ColorStateList.valueOf(Color.BLACK)
        applyBorderColor(state)
        invalidateSelf()
        return this
    }

    fun withOval(oval: Boolean): RoundedDrawable {
        this.oval = oval
        updateShape()
        return this
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        updateShape()
    }

    /**
     * Places the bitmap in the bounds by the scale type, then builds the clip and border paths
     * around it.
     */
    private fun updateShape() {
        val bounds = RectF(getBounds())
        when (scaleType) {
            ImageView.ScaleType.CENTER -> {
                // Unscaled and centred; whatever falls outside the bounds is cut off.
                val left = (bounds.centerX() - bitmapWidth / 2f).roundToInt().toFloat()
                val top = (bounds.centerY() - bitmapHeight / 2f).roundToInt().toFloat()
                borderRect.set(left, top, left + bitmapWidth, top + bitmapHeight)
                if (!borderRect.intersect(bounds)) {
                    borderRect.setEmpty()
                }
                insetInto(imageRect, borderRect, borderWidth)
                shaderMatrix.setTranslate(left, top)
            }
            ImageView.ScaleType.CENTER_CROP -> {
                // Fills the bounds, cutting off the overflow of the longer side.
                borderRect.set(bounds)
                insetInto(imageRect, borderRect, borderWidth)
                val scale = max(imageRect.width() / bitmapWidth, imageRect.height() / bitmapHeight)
                shaderMatrix.setScale(scale, scale)
                shaderMatrix.postTranslate(
                    imageRect.centerX() - bitmapWidth * scale / 2f,
                    imageRect.centerY() - bitmapHeight * scale / 2f
                )
            }
            ImageView.ScaleType.CENTER_INSIDE -> {
                // Shrinks to fit when too large, never enlarges, and centres.
                val scale = min(1f, min(bounds.width() / bitmapWidth, bounds.height() / bitmapHeight))
                val halfWidth = bitmapWidth * scale / 2f
                val halfHeight = bitmapHeight * scale / 2f
                borderRect.set(
                    bounds.centerX() - halfWidth, bounds.centerY() - halfHeight,
                    bounds.centerX() + halfWidth, bounds.centerY() + halfHeight
                )
                insetInto(imageRect, borderRect, borderWidth)
                shaderMatrix.setRectToRect(bitmapRect, imageRect, Matrix.ScaleToFit.FILL)
            }
            ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_END -> {
                // Keeps the aspect ratio and aligns the whole bitmap at the start, centre or end.
                val fit = when (scaleType) {
                    ImageView.ScaleType.FIT_START -> Matrix.ScaleToFit.START
                    ImageView.ScaleType.FIT_END -> Matrix.ScaleToFit.END
                    else -> Matrix.ScaleToFit.CENTER
                }
                shaderMatrix.setRectToRect(bitmapRect, bounds, fit)
                shaderMatrix.mapRect(borderRect, bitmapRect)
                insetInto(imageRect, borderRect, borderWidth)
                shaderMatrix.setRectToRect(bitmapRect, imageRect, Matrix.ScaleToFit.FILL)
            }
            else -> {
                // FIT_XY, and MATRIX, where ImageView sizes the bounds to the bitmap itself.
                borderRect.set(bounds)
                insetInto(imageRect, borderRect, borderWidth)
                shaderMatrix.setRectToRect(bitmapRect, imageRect, Matrix.ScaleToFit.FILL)
            }
        }
        bitmapShader.setLocalMatrix(shaderMatrix)

        insetInto(strokeRect, borderRect, borderWidth / 2f)
        imagePath.reset()
        borderPath.reset()
        if (oval) {
            imagePath.addOval(imageRect, Path.Direction.CW)
            borderPath.addOval(strokeRect, Path.Direction.CW)
        } else {
            imagePath.addRoundRect(imageRect, radiiInsetBy(borderWidth), Path.Direction.CW)
            borderPath.addRoundRect(strokeRect, radiiInsetBy(borderWidth / 2f), Path.Direction.CW)
        }
        invalidateSelf()
    }

    /** Sets dst to src shrunk by inset on each side, never past its centre. */
    private fun insetInto(dst: RectF, src: RectF, inset: Float) {
        dst.set(src)
        dst.inset(min(inset, src.width() / 2f), min(inset, src.height() / 2f))
    }

    /** The corner radii for a rectangle inset by inset, as x and y pairs for Path. */
    private fun radiiInsetBy(inset: Float): FloatArray {
        val radii = FloatArray(8)
        for (i in 0 until 4) {
            val radius = max(0f, cornerRadii[i] - inset)
            radii[i * 2] = radius
            radii[i * 2 + 1] = radius
        }
        return radii
    }

    private fun applyBorderColor(state: IntArray): Boolean {
        val color = borderColors.getColorForState(state, borderColors.defaultColor)
        val oldColor = borderPaint.color
        borderPaint.color = color
        borderPaint.alpha = Color.alpha(color) * drawAlpha / 255
        return borderPaint.color != oldColor
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(imagePath, bitmapPaint)
        if (borderWidth > 0) {
            canvas.drawPath(borderPath, borderPaint)
        }
    }

    override fun isStateful(): Boolean {
        return borderColors.isStateful
    }

    override fun onStateChange(state: IntArray): Boolean {
        return applyBorderColor(state)
    }

    override fun getIntrinsicWidth(): Int {
        return bitmapWidth
    }

    override fun getIntrinsicHeight(): Int {
        return bitmapHeight
    }

    override fun getAlpha(): Int {
        return drawAlpha
    }

    override fun setAlpha(alpha: Int) {
        drawAlpha = alpha
        bitmapPaint.alpha = alpha
        applyBorderColor(state)
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        bitmapPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int {
        // Corners and the oval leave transparent pixels.
        return PixelFormat.TRANSLUCENT
    }
}
