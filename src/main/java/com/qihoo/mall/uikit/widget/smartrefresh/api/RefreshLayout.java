package com.qihoo.mall.uikit.widget.smartrefresh.api;

import com.qihoo.mall.uikit.widget.smartrefresh.constant.RefreshState;

/**
 * Setters and finish calls each return a RefreshLayout, so calls can be chained.
 */
public interface RefreshLayout {

    RefreshLayout setHeaderInsetStart(int padding);
    RefreshLayout setFooterInsetStart(int padding);

    RefreshLayout setState(RefreshState state);
    RefreshLayout setRefreshEnabled(boolean enable);
    RefreshLayout setLoadEnabled(boolean enable);
    RefreshLayout resetState();
    RefreshContent getRefreshContent();

    RefreshLayout finishRefresh();
    RefreshLayout finishLoadMore();
}
