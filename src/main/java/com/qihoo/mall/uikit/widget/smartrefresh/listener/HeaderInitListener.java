/*
 * Callback contract that hands a RefreshContent to a listener when initialization is reported.
 */
package com.qihoo.mall.uikit.widget.smartrefresh.listener;

import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshContent;

/**
 * Header初始化监听器
 */
public interface HeaderInitListener {

    void onInitialized(RefreshContent content);
}
