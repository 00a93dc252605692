package com.qihoo.mall.uikit.widget.smartrefresh.constant;

/**
 * 动画或变换样式
 */
@SuppressWarnings("unused")
public enum SpinnerStyle {
    /**
     * 平移，不改变布局
     */
    Translate,
    /**
     * 拉伸，不改变布局
     */
    Scale,
    /**
     * 固定背后，不会移动或改变大小
     */
    FixedBehind,
    /**
     * 固定在前面，可能会盖过内容
     */
    FixedFront,
    /**
     * 全屏平移
     */
    MatchLayout

}
