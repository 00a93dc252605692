/*
 * Sends POST requests for the user's info, order counts and action settings. Each load method sets
 * a URL and the caller's callback on a SimpleRequest.Builder for one entity type and finishes with
 * buildPost. All three use the context given to the constructor. The URLs come from ApiUrls and
 * MineUrls.
 */
package com.qihoo.mall.mine;

import android.content.Context;

import com.qihoo.frame.init.ContextInitializer;
import com.qihoo.mall.common.network.ApiUrls;
import com.qihoo.mall.common.network.simple.ResponseCallback;
import com.qihoo.mall.common.network.simple.SimpleRequest;
import com.qihoo.mall.data.user.UserInfo;
import com.qihoo.mall.mine.entity.OrderNumber;
import com.qihoo.mall.mine.entity.UserActions;

public final class UserInfoLoader implements ContextInitializer {
    private final Context context;

    public UserInfoLoader(Context context) {
        this.context = context;
    }

    /**
     * Passes this loader and the given context to ContextInitializer.Helper; the context here is
     * not stored, and the requests keep using the constructor's context.
     */
    @Override
    public void init(Context context) {
        ContextInitializer.Helper.init(this, context);
    }

    /**
     * Response is parsed into UserInfo and handed to callback; the URL comes from the shared
     * ApiUrls, not MineUrls.
     */
    public final void loadUserInfo(ResponseCallback<UserInfo> callback) {
        new SimpleRequest.Builder<UserInfo>(this.context, UserInfo.class, null)
                .setUrl(ApiUrls.INSTANCE.getMyInfoUrl())
                .setCallback(callback)
                .buildPost();
    }

    /**
     * Same pattern with OrderNumber and the order-count URL.
     */
    public final void loadOrderNumber(ResponseCallback<OrderNumber> callback) {
        new SimpleRequest.Builder<OrderNumber>(this.context, OrderNumber.class, null)
                .setUrl(MineUrls.INSTANCE.getOrderNumUrl())
                .setCallback(callback)
                .buildPost();
    }

    /**
     * Parses into UserActions, yet its URL is the one MineUrls exposes as the settings URL.
     */
    public final void loadUserActions(ResponseCallback<UserActions> callback) {
        new SimpleRequest.Builder<UserActions>(this.context, UserActions.class, null)
                .setUrl(MineUrls.INSTANCE.getSettingUrl())
                .setCallback(callback)
                .buildPost();
    }
}
