package com.qihoo.mall.uikit.widget.smartrefresh.listener;

/**
 * '布局' 生命周期监听器  (onLayoutStart , onInitialized)
 */
public interface LayoutListener extends HeaderInitListener, StartListener {

}
