/*
 * Declares a buy-now service as an ARouter provider; no default init is given, so each implementer
 * must supply IProvider's init itself.
 */
package com.qihoo.mall.common.iService;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public abstract interface IBuyNow extends IProvider {

    /**
     * 立即购买
     * @param productId
     * @param skuId
     * @param quantity
     * @param successAction
     * */
    void buyNow ( Context context, String productId, int quantity, String skuId, Function2<? super Integer, ? super String, Unit> successAction);

    /**
     * Static helper whose init does nothing.
     */
    final class DefaultImpls {
        public static void init(IBuyNow now, Context context) {}
    }
}
