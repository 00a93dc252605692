package com.qihoo.mall.uikit.widget.smartrefresh.listener;

import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshLayout;

/**
 * Told when the user has pulled the layout down far enough and let go.
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
