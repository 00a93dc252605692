/*
 * Image view that scales its drawable uniformly until it covers the padded content area, anchored
 * at the top-left, so any overflow on the right or bottom is cut off.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView {

    public TopCropImageView(Context context) {
        super(context);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle, int defaultStyle) {
        super(context, attrs, defStyle, defaultStyle);
        init();
    }

    private void init() {
        // MATRIX mode makes the view draw with the image matrix computed in recomputeImgMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    private void recomputeImgMatrix() {
        final Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        final Matrix matrix = getImageMatrix();

        float scale;
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int drawableWidth = d.getIntrinsicWidth();
        final int drawableHeight = d.getIntrinsicHeight();
        //保持宽高比缩放图片，直到宽和高都大于等于View的宽高


        if (drawableWidth * viewHeight > viewWidth * drawableHeight) {
            scale = (float) viewHeight / (float) drawableHeight;
        } else {
            scale = (float) viewWidth / (float) drawableWidth;
        }

        // setScale replaces any earlier translation, which keeps the image at the top-left.
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        //此处重新计算，跟onLayout中的重复调用
        recomputeImgMatrix();
        // The bounds change only inside super.setFrame, so the pass above still sees the previous
        // size; the pass in onLayout follows with the new size.
        return super.setFrame(l, t, r, b);
    }


}
