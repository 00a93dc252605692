/*
 * Declares a dialog service as an ARouter provider: it shows a message from an image and url, an
 * image dialog with a callback, or a list of coupons.
 */
package com.qihoo.mall.common.iService;

import android.app.Dialog;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.qihoo.mall.data.coupon.Coupon;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract interface IDialog extends IProvider {

    void showMessage( Context context,String image, String url);

    /**
     * The callback is typed to take a Dialog and return Unit.
     */
    void showDialog( Context context, String image, Function1<? super Dialog, Unit> callback);

    void showCoupons(Context context, List<Coupon> couponList);

    /**
     * Static helper whose init is empty.
     */
    final class DefaultImpls {
        public static void init(IDialog dialog, Context context) {}
    }
}
