/*
 * Stand-in for the wallet plugin's payment request (see com.qihoo360pp.wallet.QPWalletPlugin):
 * the payData of a charge, as the mall's server gave it.
 */
package com.qihoo360pp.wallet.thirdpay.model;

public final class MobilePayModel {

    private final String payData;

    public MobilePayModel(String payData) {
        this.payData = payData;
    }
}
