/*
 * Sends POST requests for user info, growth value detail and growth quests, each through a
 * SimpleRequest builder bound to the context given at construction. Each fetch method passes its
 * ResponseCallback to the builder together with the response class it expects, so the callback's
 * type must match that class. User info comes from the shared ApiUrls endpoint, while the two
 * growth calls use GrowthUrls.
 */
package com.qihoo.mall.growth;

import android.content.Context;

import java.util.HashMap;

import com.qihoo.frame.init.ContextInitializer;
import com.qihoo.mall.common.network.ApiUrls;
import com.qihoo.mall.common.network.simple.ResponseCallback;
import com.qihoo.mall.common.network.simple.SimpleRequest;
import com.qihoo.mall.data.user.UserInfo;
import com.qihoo.mall.growth.entity.ValueDetail;
import com.qihoo.mall.growth.entity.ValueQuests;

public final class GrowthRequester implements ContextInitializer {
    /**
     * Set once in the constructor and reused for every request builder.
     */
    private final Context context;

    @Override
    public void init(Context context) {
        // Delegates to ContextInitializer.Helper; because the field is final, the context passed
        // here does not replace the one stored by the constructor.
        ContextInitializer.Helper.init(this, context);
    }

    public final void fetchUserInfo(ResponseCallback<UserInfo> callback) {
        Context context = this.context;
        (new SimpleRequest.Builder(context, UserInfo.class, null)).setUrl(ApiUrls.INSTANCE.getMyInfoUrl()).setCallback(callback).buildPost();
    }

    public final void fetchValueDetail(ResponseCallback<ValueDetail> callback) {
        Context context = this.context;
        (new SimpleRequest.Builder(context, ValueDetail.class, null)).setUrl(GrowthUrls.INSTANCE.getGrowthDetailUrl()).setCallback(callback).buildPost();
    }

    public final void fetchValueQuests(ResponseCallback<ValueQuests> callback) {
        Context context = this.context;
        // This is the only request that sets an explicit parameter map, and the map is empty; the
        // other two fetches never call setParams.
        SimpleRequest.Builder builder = new SimpleRequest.Builder(context, ValueQuests.class, null);
        // The params are left at their default: none
        builder.setUrl(GrowthUrls.INSTANCE.getGrowthActionsUrl()).setParams(new HashMap<>())
                .setCallback(callback)
                .buildPost();
    }

    public GrowthRequester(Context context) {
        this.context = context;
    }
}
