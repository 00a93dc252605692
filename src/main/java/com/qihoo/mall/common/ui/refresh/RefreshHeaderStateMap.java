/*
 * Maps four RefreshState ordinals to switch case numbers 1 to 4 for the refresh header. All other
 * states hold 0 and match no numbered case.
 */
package com.qihoo.mall.common.ui.refresh;

import com.qihoo.mall.uikit.widget.smartrefresh.constant.RefreshState;

/**
 * 刷新头部使用的 RefreshState switch 映射表
 */
public final class RefreshHeaderStateMap {
    public static final int[] $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState = new int[RefreshState.values().length];

    static {
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.None.ordinal()] = 1;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.PullDownToRefresh.ordinal()] = 2;
        // Refreshing gets 3 here but 11 in RefreshStateMap, so each table pairs only with the
        // switch that reads it.
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.Refreshing.ordinal()] = 3;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.ReleaseToRefresh.ordinal()] = 4;
    }
}
