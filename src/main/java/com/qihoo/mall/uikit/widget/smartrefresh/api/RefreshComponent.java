/*
 * Contract for the header and footer views managed by the refresh layout. Each gives its view and
 * a SpinnerStyle describing how the layout places it. It receives moving, pulling, releasing and
 * finish callbacks that carry the current percent and pixel offsets. Through StateChangeListener
 * it also hears state changes with the old and new state ints.
 */
package com.qihoo.mall.uikit.widget.smartrefresh.api;

import android.view.View;

import com.qihoo.mall.uikit.widget.smartrefresh.constant.SpinnerStyle;
import com.qihoo.mall.uikit.widget.smartrefresh.listener.StateChangeListener;

public interface RefreshComponent extends StateChangeListener {

    /**
     * 获取当前视图
     */
    View getView();

    /**
     * Head | Foot 布局样式
     * @return RefreshLayout如何放置此视图。
     */
    SpinnerStyle getSpinnerStyle();

    void onMoving(float percent, int offset, int height, int maxDragHeight);
    void onPulling(float percent, int offset, int height);
    void onReleasing(float percent, int offset, int height, int extendHeight);
    void onStartAnimator(RefreshLayout layout, int height, int extendHeight);
    /**
     * Each implementation decides what the returned int means.
     */
    int onFinish(RefreshContent content,boolean success);

    void onRefreshReleased(RefreshContent content,int refreshHeight,int loadmoreHeight);
    void onStateChanged(RefreshContent content,int oldState,int newState);
    /**
     * Takes an array of colors, so a component can accept several at once.
     */
    void setPrimaryColors( int[] colors);

    boolean isSupportHorizontalDrag();
}
