/*
 * Declares a search provider that runs a query from a SearchParam and reports through one of two
 * callbacks; init defaults to a no-op.
 */
package com.qihoo.mall.common.iService;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.qihoo.mall.data.search.SearchParam;
import com.qihoo.mall.data.search.SearchResults;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public interface ISearch extends IProvider {

    /**
     *根据搜索参数进行搜索
     * @param searchParam 搜索参数
     * @param successAction 成功回调
     * @param errorAction 失败回调
     * */
    @Override
    default void init(Context context) {
    }

    /**
     * SearchResults go to successAction; errorAction receives an Integer and a String instead.
     */
    void search( Context context, SearchParam searchParam, Function1<? super SearchResults, Unit> successAction, Function2<? super Integer, ? super String, Unit> errorAction);

    /**
     * Static helper whose init is empty.
     */
    final class DefaultImpls {
        public static void init(ISearch search, Context context) {}
    }
}
