/*
 * The content area of the refresh layout. It exposes its ViewGroup and setters for target size and
 * load-more.
 */
package com.qihoo.mall.uikit.widget.smartrefresh.api;

import android.view.ViewGroup;

public interface RefreshContent {

    ViewGroup getLayout();

    /**
     * Each setter returns a RefreshContent, so calls can be chained.
     */
    RefreshContent setTargetWidth(int width);

    RefreshContent setTargetHeight(int height);

    RefreshContent setEnableLoadMore(boolean isElab);
}
