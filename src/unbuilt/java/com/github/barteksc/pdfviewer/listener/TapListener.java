/*
 * Callback for single taps; returning true marks the tap as consumed.
 */
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

public interface TapListener {
    boolean onSingleTap(MotionEvent e);
}
