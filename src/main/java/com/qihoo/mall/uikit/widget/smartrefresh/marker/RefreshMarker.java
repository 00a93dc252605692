package com.qihoo.mall.uikit.widget.smartrefresh.marker;

/**
 * 刷新组件标记接口
 */
@SuppressWarnings("unused")
public interface RefreshMarker {

}
