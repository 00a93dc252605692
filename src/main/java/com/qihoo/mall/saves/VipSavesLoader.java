/*
 * Fetches the VIP savings data by sending a POST to the VIP bill URL from SavesUrls. The response
 * is parsed as VipSaves and handed to the caller's callback. The context given to the constructor
 * is the one the request uses.
 */
package com.qihoo.mall.saves;

import android.content.Context;

import com.qihoo.frame.init.ContextInitializer;
import com.qihoo.mall.common.network.simple.ResponseCallback;
import com.qihoo.mall.common.network.simple.SimpleRequest;

public final class VipSavesLoader implements ContextInitializer {
    private final Context context;

    public VipSavesLoader(Context context) {
        this.context = context;
    }

    /**
     * The context passed here goes only to the shared helper. The request still uses the field set
     * in the constructor.
     */
    @Override public void init(Context context) {
        ContextInitializer.Helper.init(this, context);
    }

    public final void loadVipSaves(ResponseCallback<VipSaves> callback) {
        new SimpleRequest.Builder(context, VipSaves.class, null)
            .setUrl(SavesUrls.INSTANCE.getVipBill())
            .setCallback(callback)
            .buildPost();
    }
}
