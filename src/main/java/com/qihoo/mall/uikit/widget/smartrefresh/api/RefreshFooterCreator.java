/*
 * Factory that builds a footer for a given Context and RefreshContent.
 */
package com.qihoo.mall.uikit.widget.smartrefresh.api;

import android.content.Context;

public interface RefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshContent content);
}
