/*
 * Builds the search, suggestion and hot-list URLs. Search and suggest use the search host, while
 * hot-list uses the mall main host with the same path as TrolleyUrls. Only getSearch is an
 * instance method; the other two getters are static.
 */
package com.qihoo.mall.search;

import com.qihoo.mall.common.network.HostConfig;

public final class SearchUrls {

    public static final SearchUrls INSTANCE = new SearchUrls();
    public static final String search = HostConfig.Companion.getSearchHost() + "/search/q";
    private static final String suggest = HostConfig.Companion.getSearchHost() + "/suggest";
    private static final String hotList = HostConfig.Companion.getMallMainHost() + "/index/gethotlist";

    private SearchUrls() {

    }

    public final String getSearch() {
        return search;
    }

    public static String getSuggest() {
        return suggest;
    }

    public static String getHotList() {
        return hotList;
    }
}
