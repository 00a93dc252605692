/*
 * Wraps a map from hot word to count and turns it into a list of SearchHotWords on demand.
 */
package com.qihoo.mall.search.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SearchHotWordsResult {
    private final Map<String, Integer> data;

    public SearchHotWordsResult(Map<String, Integer> data) {
        this.data = data;
    }

    /**
     * Returns null, not an empty list, when the map is null or empty. Otherwise it builds a new
     * list on each call, in the map's key-iteration order, so it is ordered only if the map is.
     */
    public final List<SearchHotWords> getHotWords() {
        Map<String, Integer> data = this.data;
        if (data == null || data.isEmpty()) {
            return null;
        } else {
            List<SearchHotWords> hotWords = new ArrayList();
            for (String k : this.data.keySet()) {
                hotWords.add(new SearchHotWords(k, this.data.get(k)));
            }
            return hotWords;
        }
    }
}
