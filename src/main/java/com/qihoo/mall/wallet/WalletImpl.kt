/*
 * Implements IWallet by opening the wallet plugin's consume page, while init only calls the
 * interface's default.
 */
package com.qihoo.mall.wallet

import android.content.Context
import com.qihoo.mall.common.iService.IWallet
import com.qihoo.wallet.QihooPayWalletPlugin

class WalletImpl : IWallet {

    override fun openWallet(context: Context) {
        QihooPayWalletPlugin.consumePage(context)
    }

    override fun init(context: Context) {
        super.init(context)
    }

}
