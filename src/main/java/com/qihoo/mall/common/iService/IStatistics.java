/*
 * Declares an analytics provider with resume and pause hooks, page start and end by name, and
 * events with an optional map of string parameters. Implementers must supply init themselves.
 */
package com.qihoo.mall.common.iService;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.HashMap;

/**
 * mall数据接口
 * */

public abstract interface IStatistics extends IProvider {

    void onResume(Context context);

    void  onEvent(Context context, String bussiness);

    void onEventWithParams(Context context, String bussiness, HashMap<String, String> map);

    void onPause(Context context);

    void onPageStart(Context context, String pageName);

    void onPageEnd(Context context, String pageName);

    /**
     * Static helper whose init is empty.
     */
    final class DefaultImpls {
        public static void init(IStatistics statistics, Context context) {}
    }

}
