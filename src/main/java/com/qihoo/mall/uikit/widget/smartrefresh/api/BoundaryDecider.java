/*
 * Lets a caller decide whether a content view can still scroll up or down.
 */
package com.qihoo.mall.uikit.widget.smartrefresh.api;

import android.view.View;

public interface BoundaryDecider {
    boolean canScrollUp(View content);

    boolean canScrollDown(View content);
}
