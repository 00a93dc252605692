/*
 * Names the stages of a pull-to-refresh layout: pulling, release, refreshing or loading,
 * finishing, and the two-level states.
 */
package com.qihoo.mall.uikit.widget.smartrefresh.constant;

/**
 * 刷新状态
 */
@SuppressWarnings("unused")
public enum RefreshState {
    None,
    PullDownToRefresh,
    PullUpToLoad,
    PullDownCanceled,
    PullUpCanceled,
    ReleaseToRefresh,
    ReleaseToLoad,
    ReleaseToTwoLevel,
    RefreshReleased,
    LoadReleased,
    Refreshing,
    Loading,
    RefreshFinish,
    LoadFinish,
    TwoLevelReleased,
    TwoLevelFinish,
    TwoLevel
}
