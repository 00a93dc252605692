/*
 * Stand-in for the wallet plugin's third-party payment (com.qihoo360pp.wallet.QPWalletPlugin), a
 * billing service that no registry serves. walletThirdPay opens the plugin's payment screen for a
 * result, as the plugin does; this screen takes no money: it answers at once that the user
 * cancelled (RESULT_CANCELED). No order is ever paid through it.
 */
package com.qihoo360pp.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360pp.wallet.thirdpay.model.MobilePayModel;

public final class QPWalletPlugin {

    private QPWalletPlugin() {
    }

    /** Opens the payment screen for the charge's payData; its answer comes back as requestCode. */
    public static void walletThirdPay(Activity activity, MobilePayModel model, String bankCode, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class), requestCode);
    }

    /** The plugin's payment screen: the user leaves it without paying. */
    public static class PayActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
