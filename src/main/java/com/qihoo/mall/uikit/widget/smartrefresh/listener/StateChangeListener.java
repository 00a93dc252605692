/*
 * Callback given the content together with the old and new RefreshState on each state transition.
 */
package com.qihoo.mall.uikit.widget.smartrefresh.listener;

import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshContent;
import com.qihoo.mall.uikit.widget.smartrefresh.constant.RefreshState;

/**
 * 状态变化监听
 */
public interface StateChangeListener {

    void onStateChanged(RefreshContent content, RefreshState oldState, RefreshState newState);
}
