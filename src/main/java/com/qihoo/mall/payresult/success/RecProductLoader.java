/*
 * Fetches recommended products by POSTing to the hot-list URL from PayResultUrls. The response is
 * read as an array into RecProductResult and handed to the caller's callback. The request uses the
 * context given to the constructor.
 */
package com.qihoo.mall.payresult.success;

import android.content.Context;

import com.qihoo.frame.init.ContextInitializer;
import com.qihoo.mall.common.network.simple.ResponseCallback;
import com.qihoo.mall.common.network.simple.SimpleRequest;
import com.qihoo.mall.payresult.PayResultUrls;
import com.qihoo.mall.payresult.entity.RecProductResult;

public final class RecProductLoader implements ContextInitializer {
    private final Context context;

    public RecProductLoader(Context context) {
        this.context = context;
    }

    /**
     * Hands this loader and the given context to ContextInitializer.Helper; the field keeps the
     * constructor's context.
     */
    @Override
    public void init(Context context) {
        ContextInitializer.Helper.init(this, context);
    }

    public final void loadRecommendedProducts(ResponseCallback<RecProductResult> callback) {
        // Builder is typed to RecProductResult, so the parsed list arrives wrapped in that class.
        SimpleRequest.Builder<RecProductResult> builder = new SimpleRequest.Builder<RecProductResult>(this.context, RecProductResult.class, null).setUrl(PayResultUrls.INSTANCE.getHotListUrl());
        // call with the default argument: the whole answer is parsed, its list under "data"
        builder = builder.asArray(null);
        // Callback is set on the builder returned by asArray, which is why the variable is
        // reassigned first.
        builder.setCallback(callback).buildPost();
    }
}
