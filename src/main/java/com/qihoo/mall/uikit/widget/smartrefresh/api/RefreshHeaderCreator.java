/*
 * Factory that builds a header for a given Context and RefreshContent.
 */
package com.qihoo.mall.uikit.widget.smartrefresh.api;

import android.content.Context;

public interface RefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshContent content);
}
