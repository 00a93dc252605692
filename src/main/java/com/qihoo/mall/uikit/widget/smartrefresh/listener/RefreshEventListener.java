/*
 * Joins the layout and state-change callbacks with header and footer events. Header and footer get
 * matching hooks for moving, releasing, released, animator start and finished. The moving and
 * releasing hooks carry a percent, the pixel offset, the component's own height and an extended
 * height. Released and animator start carry only the two heights, and finished reports a success
 * flag.
 */
package com.qihoo.mall.uikit.widget.smartrefresh.listener;

import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshFooter;
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshHeader;

/**
 * 公共事件接口
 */
public interface RefreshEventListener extends LayoutListener, StateChangeListener {

    void onHeaderMoving(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight);

    void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight);

    void onHeaderFinished(RefreshHeader header, boolean success);

    void onFooterMoving(RefreshFooter footer, float percent, int offset, int footerHeight, int extendHeight);

    void onFooterReleased(RefreshFooter footer, int footerHeight, int extendHeight);

    void onFooterFinished(RefreshFooter footer, boolean success);

    void onHeaderReleasing(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight);

    void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight);

    void onFooterReleasing(RefreshFooter footer, float percent, int offset, int footerHeight, int extendHeight);

    void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight);
}
