/*
 * Declares a marketing provider that loads popup data and requests campaigns; requestCampaigns may
 * throw JSONException, so callers must catch or declare it.
 */
package com.qihoo.mall.common.iService;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.json.JSONException;

public interface IMarketing extends IProvider{

    void loadPopData ( Context context );

    void requestCampaigns(Context context) throws JSONException;

    final class DefaultImpls {
        public static void init(IMarketing marketing, Context context) {}
    }
}
