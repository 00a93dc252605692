/*
 * Callback that receives the RefreshContent when a layout pass starts.
 */
package com.qihoo.mall.uikit.widget.smartrefresh.listener;

import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshContent;

/**
 * 布局开始监听
 */
public interface StartListener {

    void onLayoutStart(RefreshContent content);
}
