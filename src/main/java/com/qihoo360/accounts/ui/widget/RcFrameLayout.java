/*
 * Clips its children's drawing to a rounded rectangle the size of the view, with a radius set for
 * each corner by setCorner.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/** The page container with rounded corners (top-left, top-right, bottom-right, bottom-left, in px). */
public class RcFrameLayout extends BaseTouchFrameLayout {
    /**
     * Holds an x and a y radius for each corner, in the order Path.addRoundRect reads them. All
     * are zero until setCorner is called, which gives square corners.
     */
    private final float[] mRadii = new float[8];
    private final Path mClip = new Path();

    public RcFrameLayout(Context context) {
        super(context);
    }

    public void setCorner(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        int[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < corners.length; i++) {
            // Each corner gets the same x and y radius: setCorner(8, 8, 0, 0) gives {8, 8, 8, 8,
            // 0, 0, 0, 0}.
            mRadii[2 * i] = corners[i];
            mRadii[2 * i + 1] = corners[i];
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        mClip.reset();
        mClip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mRadii, Path.Direction.CW);
        // The canvas is saved and restored around the children so the clip does not reach anything
        // drawn afterwards.
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
