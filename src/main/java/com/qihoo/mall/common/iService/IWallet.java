/*
 * Declares a wallet provider that opens the wallet from a Context.
 */
package com.qihoo.mall.common.iService;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public abstract interface IWallet extends IProvider {

    /**
     * 打开钱包
     * */
    void openWallet ( Context context );

    @Override
    default void init(Context context) {
        // Delegates to DefaultImpls.init, which does nothing, so implementers need no init of
        // their own.
        DefaultImpls.init(this, context);
    }

    final class DefaultImpls {
        public static void init(IWallet wallet, Context context) {}
    }
}
