/*
 * Maps seventeen RefreshState ordinals to switch case numbers 1 to 17. A switch on a RefreshState
 * reads the slot at the state's ordinal and branches on the number stored there.
 */
package com.qihoo.mall.common.ui.refresh;

import com.qihoo.mall.uikit.widget.smartrefresh.constant.RefreshState;

/**
 * RefreshState 的 switch 映射表
 */
public final class RefreshStateMap {
    /**
     * Indexed by ordinal and sized by RefreshState.values().length. The value stored in a slot is
     * the case number, and any constant not listed below reads 0.
     */
    public static final int[] $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState = new int[RefreshState.values().length];

    static {
        // The numbers follow this block's order and are not necessarily the ordinals. For example,
        // PullUpToLoad gets 3 and Refreshing gets 11, so none of these numbers should be used as a
        // state id.
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.None.ordinal()] = 1;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.PullDownToRefresh.ordinal()] = 2;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.PullUpToLoad.ordinal()] = 3;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.PullDownCanceled.ordinal()] = 4;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.PullUpCanceled.ordinal()] = 5;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.ReleaseToRefresh.ordinal()] = 6;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.ReleaseToLoad.ordinal()] = 7;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.ReleaseToTwoLevel.ordinal()] = 8;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.RefreshReleased.ordinal()] = 9;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.LoadReleased.ordinal()] = 10;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.Refreshing.ordinal()] = 11;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.Loading.ordinal()] = 12;
        // Finish states take 13 and 14, and the two-level states take 15 to 17. Any switch reading
        // this table branches on these numbers, so renumbering a state changes which branch it
        // takes.
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.RefreshFinish.ordinal()] = 13;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.LoadFinish.ordinal()] = 14;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.TwoLevelReleased.ordinal()] = 15;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.TwoLevelFinish.ordinal()] = 16;
        $SwitchMap$com$qihoo$mall$uikit$widget$smartrefresh$constant$RefreshState[RefreshState.TwoLevel.ordinal()] = 17;
    }
}
